/*
 * Adds nothing to GCodeNode, so toC yields the base error text.
 */
package com.elbemex.codegen;

public class NodeLiteralValue extends GCodeNode {

}
