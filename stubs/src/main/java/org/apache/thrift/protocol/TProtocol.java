/*
 * Stand-in for the Thrift transport and protocol that CassandraHubStore opens to Cassandra 0.6: only
 * what it calls. The stand-in store (org.apache.cassandra.thrift.Cassandra) is in this JVM, so
 * nothing is sent and no socket is opened.
 */
package org.apache.thrift.protocol;

public abstract class TProtocol {
}
