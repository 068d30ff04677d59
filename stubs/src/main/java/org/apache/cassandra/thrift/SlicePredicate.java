/*
 * Stand-in for Cassandra 0.6's Thrift API, which no registry serves: only what CassandraHubStore calls,
 * over the in-memory column store of org.apache.cassandra.thrift.Cassandra.
 */
package org.apache.cassandra.thrift;

/** get_range_slices lists row keys only, so the columns it selects are not read. */
public class SlicePredicate {

    private SliceRange slice_range;

    public void setSlice_range(SliceRange slice_range) {
        this.slice_range = slice_range;
    }
}
