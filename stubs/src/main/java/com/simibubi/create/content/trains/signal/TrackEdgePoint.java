package com.simibubi.create.content.trains.signal;

/** Stand-in for Create's point on a track edge (signal, station...). */
public class TrackEdgePoint {}
