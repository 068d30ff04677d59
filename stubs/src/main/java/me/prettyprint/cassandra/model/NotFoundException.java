/*
 * Stand-in for Hector's first Cassandra client API, which no registry serves: only what CassandraHubStore calls,
 * over the in-memory column store of org.apache.cassandra.thrift.Cassandra.
 */
package me.prettyprint.cassandra.model;

/** Thrown for a missing row, super column or column. */
public class NotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
