/*
 * Holds strides in centimetres; syncCalibration sends each as one byte.
 */
package com.cynerix.goup.model;

/**
 * The user's strides, in centimetres.
 */
public class Calibration {
    public int walkStride = 65;
    public int runStride = 90;
}
