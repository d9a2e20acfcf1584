package com.simibubi.create.content.trains.graph;

/** Stand-in for Create's Node of a track graph. */
public class TrackNode {}
