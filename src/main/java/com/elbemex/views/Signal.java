/*
 * Keeps a named series of points sorted by ascending x, each holding an array of y values, and a
 * sorted set of each point's first y so the largest one can be read directly. The min and max
 * fields change only when getMinMaxX or getMinMaxY is called, so the getters return whatever those
 * calls last computed. Adding, recomputing and clearing all lock on the instance.
 */
package com.elbemex.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class Signal {
	private String name;
	// swt Color 的索引值
	private int swtColor = 0;
	private double minX = Double.MAX_VALUE;
	private double maxX = Double.MIN_VALUE;
	private double minY = Double.MAX_VALUE;
	private double maxY = Double.MIN_VALUE;
	
	
	/**
	 * @return the signalDatas
	 */
	public SortedMap<Double, SignalData> getSignalDatas() {
		return signalDatas;
	}
	/**
	 * @return the SwtColor
	 */
	public int getSwtColor() {
		return swtColor;
	}
	/**
	 * 添加一个数据
	 * @param x
	 * @param y
	 */
	public void add(Double x, double[] y){
		synchronized (this) {
			signalDatas.put(x, new SignalData(x, y));
			// Only y[0] is recorded, so y needs at least one element; equal first values collapse
			// into one set entry.
			setY.add(y[0]);
		}
	}
	/**
	 * @param swtColor the SwtColor to set
	 */
	public void setSwtColor(int swtColor) {
		this.swtColor = swtColor;
	}

	/**
	 * 仅第一个数据，为简化计算
	 */
	private SortedSet<Double> setY;
		
	/**
	 * 数据集，按x升序
	 */

	private  SortedMap<Double, SignalData> signalDatas;
	
	public  Signal(String n){
		name=n;
		setY=Collections.synchronizedSortedSet(new TreeSet<Double>());
		
		signalDatas=Collections.synchronizedSortedMap(new TreeMap<Double, SignalData>());
	}
	/**
	 * Reads both lists by the same index, so datay must be at least as long as datax; a repeated x
	 * replaces the earlier point.
	 */
	public  Signal(String n, ArrayList<Double> datax, ArrayList<Double> datay){
		this(n);
		for (int i=0;i<datax.size();i++)
			add(datax.get(i), new double[] {datay.get(i)});
	}
	
	
	public synchronized void getMinMaxX(){
		// On an empty series the previous bounds are kept.
		if(!signalDatas.isEmpty()){
			minX=signalDatas.firstKey();
			maxX=signalDatas.lastKey();
		}	
	}
	public synchronized void getMinMaxY(){
		if(setY.size()>0){
			// The lower bound is fixed at 0: first values 3, 7, 5 give minY 0 and maxY 7.
			minY=0;
			maxY=setY.last();
		}		
	}
	public double getMinX() {
		return minX;
	}
	public double getMaxX() {
		return maxX;
	}
	public double getMinY() {
		return minY;
	}
	public double getMaxY() {
		return maxY;
	}
	
	public String getName() {
		return name;
	}
	public synchronized void init(){
		// Both collections are cleared together so the set never holds values from removed points.
		signalDatas.clear();
		setY.clear();
	}
}
