/*
 * An empty subclass of Synoptic that adds no members of its own.
 */
package com.elbemex.ui.models;

import elorn.synoptic.models.Synoptic;

public class WaveForm extends Synoptic {
   
}
