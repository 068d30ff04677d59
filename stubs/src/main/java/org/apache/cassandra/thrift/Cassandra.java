/*
 * Stand-in for Cassandra 0.6's Thrift API, which no registry serves: only what CassandraHubStore calls,
 * over the in-memory column store of org.apache.cassandra.thrift.Cassandra.
 */
package org.apache.cassandra.thrift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.thrift.protocol.TProtocol;

/**
 * The server: one column store in the JVM, shared by every client. Its column families map a row
 * key to super columns ("" in a standard family), each mapping a column name to its value.
 */
public class Cassandra {

    private static final Map<String, TreeMap<String, TreeMap<String, TreeMap<String, byte[]>>>> FAMILIES =
            new HashMap<String, TreeMap<String, TreeMap<String, TreeMap<String, byte[]>>>>();

    /** The rows of a column family, in key order; callers hold the lock on this class. */
    public static TreeMap<String, TreeMap<String, TreeMap<String, byte[]>>> rows(String keyspace, String family) {
        return FAMILIES.computeIfAbsent(keyspace + '/' + family,
                k -> new TreeMap<String, TreeMap<String, TreeMap<String, byte[]>>>());
    }

    public static class Client {

        public Client(TProtocol protocol) {
        }

        /**
         * Lists the row keys of the family in the key range, in key order, at most the range's count
         * of them; an empty bound is open.
         */
        public List<KeySlice> get_range_slices(String keyspace, ColumnParent parent, SlicePredicate predicate,
                KeyRange range, ConsistencyLevel level) {
            // Ignores the predicate and level; unlike Cassandra, its slices hold no columns.
            List<KeySlice> slices = new ArrayList<KeySlice>();
            synchronized (Cassandra.class) {
                for (String key : rows(keyspace, parent.getColumn_family()).keySet()) {
                    if (slices.size() < range.getCount() && key.compareTo(range.getStart_key()) >= 0
                            && (range.getEnd_key().isEmpty() || key.compareTo(range.getEnd_key()) <= 0)) {
                        slices.add(new KeySlice(key));
                    }
                }
            }
            return slices;
        }
    }
}
