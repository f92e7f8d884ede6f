package com.lanvebex.pprgenericws.pprreplica;

/**
 * Aggregation of a relationship <code>AttributeDef</code>: a shared target is referenced, a composed
 * target is owned and written inside its holder.
 */
public enum AggregationType {
	Shared, Composition
}
