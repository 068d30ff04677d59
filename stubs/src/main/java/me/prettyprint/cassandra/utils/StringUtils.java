/*
 * Stand-in for Hector's first Cassandra client API, which no registry serves: only what CassandraHubStore calls,
 * over the in-memory column store of org.apache.cassandra.thrift.Cassandra.
 */
package me.prettyprint.cassandra.utils;

import java.nio.charset.StandardCharsets;

public class StringUtils {

    public static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static String string(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
