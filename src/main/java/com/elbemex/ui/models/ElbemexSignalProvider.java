package com.elbemex.ui.models;

import com.elbemex.ElbemexSimulatorAPIImpl;
import com.elbemex.views.Signal;
import com.elbemex.views.SignalData;

import elorn.synoptic.models.IDataProvider;

import java.util.Set;
import java.util.SortedMap;

/**
 * Fournisseur de donnees de signaux pour le module Elbemex.  
 * Permet de fournir les donnees pour un affichage dans un traceur.
 * 
 * @see Signal
 * @see ElbemexSimulatorAPI
 */
public class ElbemexSignalProvider implements IDataProvider {
  
  private Signal signal;
  private ElbemexSimulatorAPIImpl api;
  /**
   * Both bounds start as NaN until setLimit is called. getLimit hands back this same array, so
   * changes made by a caller are seen here.
   */
  private double[] limit=new double[]{Double.NaN,Double.NaN};

  /**
   * Construit le fournisseur de donnees. Le signal est le signal a tracer,
   * et l'API doit etre issu du simulateur connecte au tracage de ce signal.
   * 
   * @param signal
   * @param api
   */
  public ElbemexSignalProvider(Signal signal, ElbemexSimulatorAPIImpl api) {
    super();
    this.signal = signal;
    this.api = api;
  }

  /** Retourne le temps courant de la simulation */
  @Override
  public double getCurrentTime() {
    double time = 0;
    if (api != null) {
      time = api.getTime();
    } else {
      // without a simulator, the time of the last sample
      SortedMap<Double,SignalData> signalDatas=signal.getSignalDatas();
      time = signalDatas.isEmpty() ? Double.NaN : signalDatas.lastKey();
    }
    return time;
  }

  /** Retourne la derniere valeur du signal pour un affichage ou un tracage */
  public double getLastData() {
    SortedMap<Double,SignalData> signalDatas=signal.getSignalDatas();
    // An empty map is checked first because lastKey() throws NoSuchElementException on an empty
    // SortedMap; callers get NaN instead.
    if (signalDatas.isEmpty()) {
      return Double.NaN;
    } else {
      return signalDatas.get(signalDatas.lastKey()).getDatay()[0];
    }
  }

  /** Retourne les ordonnees du signal pour un affichage ou un tracage */
  public double[] getDataY(double tStart, double tEnd) {
    // Holds the signal's monitor while building the array, so other code that synchronizes on the
    // same signal cannot change the map during the copy.
    synchronized (signal) {
      // subMap includes tStart and excludes tEnd: keys 0, 1, 2 with (0, 2) give the samples at 0
      // and 1. Only the first y component of each sample is kept.
      SortedMap<Double,SignalData> vals=signal.getSignalDatas().subMap(tStart, tEnd);
      Set<Double> keySet=vals.keySet();
      double[] datas=new double[vals.size()];
      int i=0;
      for (Double d : keySet) {
        datas[i]=vals.get(d).getDatay()[0];
        i++;
      }
      return datas;
    }
  }

  /** Retourne les abscisses des donnees pour un affichage ou un tracage */
  public double[] getDataX(double tStart, double tEnd) {
    synchronized (signal) {
      // Uses the same half-open range as getDataY, so the x and y arrays line up index by index.
      SortedMap<Double,SignalData> vals=signal.getSignalDatas().subMap(tStart, tEnd);
      Set<Double> keySet=vals.keySet();
      double[] datas=new double[vals.size()];
      int i=0;
      for (Double d : keySet) {
        datas[i]=d;
        i++;
      }
      return datas;
    }
  }

  /** Retourne le nom du signal pour un affichage ou un tracage */
  @Override
  public String getName() {
    return signal.getName();
  }

  public double[] getLimit() {
    return limit;
  }
  
  public void setLimit(double[] limit) {
    this.limit=limit;
  }

  public double[] getArrayLastData() {
    SortedMap<Double,SignalData> signalDatas=signal.getSignalDatas();
    if (signalDatas.isEmpty()) {
      return new double[]{Double.NaN};
    } else {
      return signalDatas.get(signalDatas.lastKey()).getDatay();
    }
  }

  @Override
  public double[][] getArrayDataY(double tStart, double tEnd) {
    synchronized (signal) {
      SortedMap<Double,SignalData> signalDatas=signal.getSignalDatas();
      if (signalDatas.isEmpty()) {
        // An empty signal gives zero rows rather than reaching firstKey(), which would throw.
        return new double[0][];
      }
      Double firstKey=signalDatas.firstKey();
      // The column count comes from the first stored sample. Each row is then replaced by that
      // sample's own y array.
      int length=signalDatas.get(firstKey).getDatay().length;
      SortedMap<Double,SignalData> vals=signalDatas.subMap(tStart, tEnd);
      Set<Double> keySet=vals.keySet();
      double[][] datas=new double[vals.size()][length];
      int i=0;
      for (Double d : keySet) {
        datas[i]=vals.get(d).getDatay();
        i++;
      }
      return datas;
    }
  }
}
