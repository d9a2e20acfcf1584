package com.simibubi.create.content.trains.graph;

/** Stand-in for Create's Edge of a track graph. */
public class TrackEdge {}
