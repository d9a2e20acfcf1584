package com.simibubi.create.content.trains.graph;

import java.util.UUID;

/** Stand-in for Create's track graph; its id names it in sync packets. */
public class TrackGraph {
    public UUID id;
}
