/*
 * Keeps hub subscriptions (Sub objects) in the Cassandra keyspace HUB_STORE, spread over three
 * column families. The subs family holds one row per subscription id, with each field stored as a
 * string column. The topics_index and callbacks_index families map a topic or a callback URL to
 * the ids subscribed under it. put writes all three, and remove deletes from all three. Lookups by
 * callback and topic intersect the two index sets to find the single id, then rebuild the Sub
 * column by column. Most methods borrow a pooled client and release it in finally, while full key
 * scans go through a raw Thrift socket.
 */
package com.ericsson.oae.pubsub.hub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Logger;

import me.prettyprint.cassandra.model.NotFoundException;
import me.prettyprint.cassandra.service.CassandraClient;
import me.prettyprint.cassandra.service.CassandraClientPool;
import me.prettyprint.cassandra.service.CassandraClientPoolFactory;
import me.prettyprint.cassandra.service.Keyspace;
import me.prettyprint.cassandra.utils.StringUtils;

import org.apache.cassandra.thrift.Cassandra;
import org.apache.cassandra.thrift.Column;
import org.apache.cassandra.thrift.ColumnParent;
import org.apache.cassandra.thrift.ColumnPath;
import org.apache.cassandra.thrift.ConsistencyLevel;
import org.apache.cassandra.thrift.KeyRange;
import org.apache.cassandra.thrift.KeySlice;
import org.apache.cassandra.thrift.SlicePredicate;
import org.apache.cassandra.thrift.SliceRange;
import org.apache.cassandra.thrift.SuperColumn;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.json.JSONObject;

public class CassandraHubStore implements HubStore {
    /**
     * Every pooled call and every key scan in this class connects to this host and port, and works
     * in the keyspace named below.
     */
    public static final String CASSANDRA_URI = "localhost";
    public static final int CASSANDRA_PORT = 9160;
    public static final String CASSANDRA_KEYSPACE = "HUB_STORE";

    /**
     * Column names of the subs family: each row is keyed by a subscription id, and each value is
     * the string form of one Sub field.
     */
    public static final String SUBS_COLUMN_FAMILY = "subs";
    public static final String CALLBACK_COLUMN = "CALLBACK_COLUMN";
    public static final String TOPIC_COLUMN = "TOPIC_COLUMN";
    public static final String SECRET_COLUMN = "SECRET_COLUMN";
    public static final String OAUTH_COLUMN = "OAUTH_COLUMN";
    public static final String LEASE_COLUMN = "LEASE_COLUMN";
    public static final String START_DATE_COLUMN = "START_DATE_COLUMN";
    public static final String ACTIVE_COLUMN = "ACTIVE_COLUMN";
    public static final String VERIFICATION_REQUESTS_COLUMN = "VERIFICATION_REQUESTS_COLUMN";

    /**
     * Rows keyed by topic: the SUBS_SUPER_COLUMN super column holds one column per subscription id
     * with the value "true", and the TOPIC_DETAILS_SUPER_COLUMN super column holds the retrieval
     * time.
     */
    public static final String TOPICS_INDEX_COLUMN_FAMILY = "topics_index";
    public static final String TOPIC_DETAILS_SUPER_COLUMN = "TOPIC_DETAILS_SUPER_COLUMN";
    public static final String RETRIEVAL_TIME_COLUMN = "RETRIEVAL_TIME_COLUMN";
    public static final String SUBS_SUPER_COLUMN = "SUBS_SUPER_COLUMN";

    /**
     * Rows keyed by callback URL, with the same SUBS_SUPER_COLUMN layout as topics_index.
     */
    public static final String CALLBACKS_INDEX_COLUMN_FAMILY = "callbacks_index";

    private Logger logger = Logger.getLogger("CassandraHubStore");

    public CassandraHubStore() {
    }

    public Sub get(final Sub s) {
        return get(s.getCallbackURL(), s.getTopic());
    }

    /**
     * Returns null when no id appears under both this callback and this topic; otherwise it
     * rebuilds the Sub through getSub.
     */
    public Sub get(final String callback, final String topic) {

        String subId = getSubId(callback, topic);

        if (subId == null) {
            return null;
        }

        return getSub(subId);
    }

    /**
     * Lists the row keys of callbacks_index, read page by page through getAllKeys, in the order
     * the server returns them.
     */
    public Collection<String> getCallbacks() {

        List<String> callbacks = getAllKeys(CALLBACKS_INDEX_COLUMN_FAMILY);

        logger.info("getCallbacks(): " + callbacks);

        return callbacks;
    }

    /**
     * Reads the retrieval time that setRetrieved stored for the topic and returns null when none
     * was ever set.
     */
    public Long getRetrieved(final String topic) {
        CassandraClientPool pool = CassandraClientPoolFactory.INSTANCE.get();
        CassandraClient client = pool.borrowClient(CASSANDRA_URI, CASSANDRA_PORT);
        Keyspace keyspace = client.getKeyspace(CASSANDRA_KEYSPACE);

        ColumnPath columnPath = new ColumnPath(TOPICS_INDEX_COLUMN_FAMILY);
        Long retrieved = null;

        try {
            columnPath.setSuper_column(StringUtils.bytes(TOPIC_DETAILS_SUPER_COLUMN));

            columnPath.setColumn(StringUtils.bytes(RETRIEVAL_TIME_COLUMN));

            Column col = keyspace.getColumn(topic, columnPath);
            if (col != null) {
                // The value is the decimal string written by setRetrieved, so Long.valueOf
                // reverses it.
                retrieved = Long.valueOf(StringUtils.string(col.getValue()));
            }
        } catch (NotFoundException nfe) {
            logger.info("getRetrieved(" + topic + "): not set");
        } finally {
            // The borrowed client goes back to the pool on every path, including the not-found
            // path.
            pool.releaseClient(keyspace.getClient());
        }

        if (retrieved != null)
            logger.info("getRetrieved(" + topic + "): " + retrieved);

        return retrieved;
    }

    public java.util.Collection<Sub> getSubs() {

        // Each id found here costs one read per column in getSub, so this loads the whole store;
        // ids whose getSub returns null are left out.
        List<String> subIds = getAllKeys(SUBS_COLUMN_FAMILY);

        logger.info("getSubs() - subIds: " + subIds);

        List<Sub> subs = new ArrayList<Sub>();
        for (String subId : subIds) {
            Sub sub = getSub(subId);
            if (sub != null)
                subs.add(sub);
        }

        return subs;
    }

    /**
     * Opens its own Thrift socket rather than using the client pool and, once it is open, closes it
     * in finally on every path.
     */
    private List<String> getAllKeys(String columnFamilyName) {

        // Keys are collected as Strings in the order the pages arrive.
        List<String> keys = new ArrayList<String>();

        TTransport tr = new TSocket(CASSANDRA_URI, CASSANDRA_PORT);
        TProtocol proto = new TBinaryProtocol(tr);
        Cassandra.Client client = new Cassandra.Client(proto);
        try {
            // If the socket fails to open, the caller gets an exception rather than an empty list.
            tr.open();
        } catch (TTransportException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // Bodgy keyrange !!!
        final KeyRange keyRange = new KeyRange();
        keyRange.setStart_key("");
        keyRange.setEnd_key("");

        // Bodgy predicate !!!!!
        final SlicePredicate predicate = new SlicePredicate();
        final SliceRange sliceRange = new SliceRange();
        sliceRange.setStart(new byte[0]);
        sliceRange.setFinish(new byte[0]);
        predicate.setSlice_range(sliceRange);

        final ColumnParent parent = new ColumnParent(columnFamilyName);

        try {
            // The server returns at most count keys a call, so the keys are read page by page; each
            // page after the first starts at, and returns again, the last key of the page before.
            List<KeySlice> keySlices;
            do {
                keySlices = client.get_range_slices(CASSANDRA_KEYSPACE, parent, predicate, keyRange, ConsistencyLevel.ONE);
                for (final KeySlice keySlice : keySlices) {
                    // Drops the key that repeats as the first entry of each later page.
                    if (!keySlice.getKey().equals(keyRange.getStart_key()))
                        keys.add(keySlice.getKey());
                }
                // Example with a count of 100 and 250 rows: the first page returns 100 keys, the
                // second restarts at key 100 and returns 100 (99 new), and the third restarts at
                // key 199 and returns 52, which is below the count, so the loop ends after
                // collecting 250 keys.
                if (!keySlices.isEmpty())
                    keyRange.setStart_key(keySlices.get(keySlices.size() - 1).getKey());
            } while (keySlices.size() == keyRange.getCount());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            tr.close();
        }

        return keys;
    }

    /**
     * Reads the subscription ids indexed under one callback and returns an empty set when that
     * callback has no index row.
     */
    private Set<String> getSubIdsforCallback(String callback) {
        CassandraClientPool pool = CassandraClientPoolFactory.INSTANCE.get();
        CassandraClient client = pool.borrowClient(CASSANDRA_URI, CASSANDRA_PORT);
        Keyspace keyspace = client.getKeyspace(CASSANDRA_KEYSPACE);

        ColumnPath columnPath = new ColumnPath(CALLBACKS_INDEX_COLUMN_FAMILY);
        Set<String> subIds = new TreeSet<String>();

        try {

            columnPath.setSuper_column(StringUtils.bytes(SUBS_SUPER_COLUMN));

            SuperColumn superCol = keyspace.getSuperColumn(callback, columnPath);
            // Only the column names, which are the subscription ids, are used; the "true" values
            // are ignored. The TreeSet sorts the ids and removes duplicates.
            List<Column> cols = superCol.getColumns();
            for (Column col : cols) {
                String columnName = StringUtils.string(col.getName());
                subIds.add(columnName);
            }

        } catch (NotFoundException nfe) {
            logger.info("callback: " + callback + " not found");
        } finally {
            pool.releaseClient(keyspace.getClient());
        }

        logger.info("getSubIdsforCallback(" + callback + "): " + subIds.toString());

        return subIds;
    }

    /**
     * With no ids, this returns an empty TreeSet without touching the subs family.
     */
    public Collection<Sub> getSubsForCallback(final String callback) {
        Set<String> subIds = getSubIdsforCallback(callback);
        if (subIds.size() > 0) {
            return getSubs(subIds);
        }

        return new TreeSet<Sub>();
    }

    /**
     * Rebuilds a Sub from its row with one read per column. The callback and topic come first
     * because the Sub constructor needs them.
     */
    private Sub getSub(String subId) {

        Sub sub = null;

        CassandraClientPool pool = CassandraClientPoolFactory.INSTANCE.get();
        CassandraClient client = pool.borrowClient(CASSANDRA_URI, CASSANDRA_PORT);
        Keyspace keyspace = client.getKeyspace(CASSANDRA_KEYSPACE);

        ColumnPath columnPath = new ColumnPath(SUBS_COLUMN_FAMILY);

        try {

            String callback = null;
            columnPath.setColumn(StringUtils.bytes(CALLBACK_COLUMN));
            // A missing column makes getColumn throw NotFoundException, which skips every read
            // after it.
            Column col = keyspace.getColumn(subId, columnPath);
            if (col != null) {
                callback = StringUtils.string(col.getValue());
            }

            String topic = null;
            columnPath.setColumn(StringUtils.bytes(TOPIC_COLUMN));
            col = keyspace.getColumn(subId, columnPath);
            if (col != null) {
                topic = StringUtils.string(col.getValue());
            }

            // The Sub exists from here on, so a not-found after this point returns a partly filled
            // Sub rather than null.
            sub = new Sub(callback, topic);

            columnPath.setColumn(StringUtils.bytes(SECRET_COLUMN));
            col = keyspace.getColumn(subId, columnPath);
            if (col != null) {
                // put stores an empty string for a null secret, so an empty value is read back as
                // unset.
                if (!StringUtils.string(col.getValue()).equals(""))
                    sub.setSecret(StringUtils.string(col.getValue()));
            }

            columnPath.setColumn(StringUtils.bytes(OAUTH_COLUMN));
            col = keyspace.getColumn(subId, columnPath);
            if (col != null) {
                if (!StringUtils.string(col.getValue()).equals(""))
                    sub.setOAuth(StringUtils.string(col.getValue()));
            }

            columnPath.setColumn(StringUtils.bytes(LEASE_COLUMN));
            col = keyspace.getColumn(subId, columnPath);
            if (col != null) {
                // An empty lease means put had a null lease; any other value must parse as an
                // Integer or NumberFormatException escapes, although the client is still released.
                if (!StringUtils.string(col.getValue()).equals(""))
                    sub.setLease(Integer.valueOf(StringUtils.string(col.getValue())));
            }

            columnPath.setColumn(StringUtils.bytes(START_DATE_COLUMN));
            col = keyspace.getColumn(subId, columnPath);
            if (col != null) {
                // Unlike the three fields above, put always writes a number here, so no empty
                // check is made.
                sub.setStartDate(Long.valueOf(StringUtils.string(col.getValue())));
            }

            columnPath.setColumn(StringUtils.bytes(ACTIVE_COLUMN));
            col = keyspace.getColumn(subId, columnPath);
            if (col != null) {
                sub.setActive(Boolean.valueOf(StringUtils.string(col.getValue())));
            }

            columnPath.setColumn(StringUtils.bytes(VERIFICATION_REQUESTS_COLUMN));
            col = keyspace.getColumn(subId, columnPath);
            if (col != null) {
                sub.setVerificationRequests(Integer.valueOf(StringUtils.string(col.getValue())));
            }

        } catch (NotFoundException nfe) {
            logger.info("subId: " + subId + " not found");
            // Returns null if callback or topic was missing; otherwise it returns whatever fields
            // were read before the missing column.
            return sub;
        } finally {
            pool.releaseClient(keyspace.getClient());
        }

        return sub;
    }

    private Set<Sub> getSubs(Set<String> subIds) {
        // Subs are kept in a TreeSet, so Sub must be comparable, and subs that compare equal
        // collapse into one.
        Set<Sub> subs = new TreeSet<Sub>();
        for (String subId : subIds) {
            Sub sub = getSub(subId);
            if (sub != null)
                subs.add(sub);
        }

        logger.info("getSubs(): " + subs.toString());

        return subs;
    }

    /**
     * Works the same way as getSubIdsforCallback, but on the topics_index row for the topic.
     */
    private Set<String> getSubIdsforTopic(String topic) {

        CassandraClientPool pool = CassandraClientPoolFactory.INSTANCE.get();
        CassandraClient client = pool.borrowClient(CASSANDRA_URI, CASSANDRA_PORT);
        Keyspace keyspace = client.getKeyspace(CASSANDRA_KEYSPACE);

        ColumnPath columnPath = new ColumnPath(TOPICS_INDEX_COLUMN_FAMILY);
        Set<String> subIds = new TreeSet<String>();

        try {

            columnPath.setSuper_column(StringUtils.bytes(SUBS_SUPER_COLUMN));

            SuperColumn superCol = keyspace.getSuperColumn(topic, columnPath);
            List<Column> cols = superCol.getColumns();
            for (Column col : cols) {
                String columnName = StringUtils.string(col.getName());
                subIds.add(columnName);
            }

        } catch (NotFoundException nfe) {
            logger.info("topic: " + topic + " not found");
        } finally {
            pool.releaseClient(keyspace.getClient());
        }

        logger.info("getSubIdsforTopic(" + topic + "): " + subIds.toString());

        return subIds;
    }

    public Collection<Sub> getSubsForTopic(String topic) {
        Set<String> subIds = getSubIdsforTopic(topic);
        if (subIds.size() > 0) {
            return getSubs(subIds);
        }

        return new TreeSet<Sub>();

    }

    /**
     * This also includes topics whose row exists only because setRetrieved wrote a retrieval time,
     * even if they have no subscriptions.
     */
    public Collection<String> getTopics() {

        List<String> topics = getAllKeys(TOPICS_INDEX_COLUMN_FAMILY);

        logger.info("getTopics(): " + topics);

        return topics;

    }

    public boolean hasSubs() {
        // Loads every Sub in full just to test whether there is any.
        return !getSubs().isEmpty();
    }

    public boolean hasTopic(final String topic) {
        // Is true only when the topic has indexed subscriptions, so a topic listed by getTopics
        // only for its retrieval time gives false here.
        return (getSubsForTopic(topic).size() > 0);
    }

    public boolean putJSONObject(String topic, JSONObject obj) {
        return false;
    }

    public boolean containsJSONObject(String topic, JSONObject obj) {
        return false;
    }

    /**
     * Writes the Sub's row and then its two index entries, all under an id derived from topic and
     * callback.
     */
    public Sub put(final Sub sub) {

        if (sub == null) {
            return null;
        }

        // The same topic and callback always give the same id, so putting a subscription again
        // overwrites its existing row and index columns instead of adding one.
        String subId = generateSubID(sub);

        CassandraClientPool pool = CassandraClientPoolFactory.INSTANCE.get();
        CassandraClient client = pool.borrowClient(CASSANDRA_URI, CASSANDRA_PORT);
        Keyspace keyspace = client.getKeyspace(CASSANDRA_KEYSPACE);

        try {

            ColumnPath columnPath = new ColumnPath(SUBS_COLUMN_FAMILY);

            columnPath.setColumn(StringUtils.bytes(CALLBACK_COLUMN));
            keyspace.insert(subId, columnPath, StringUtils.bytes(sub.getCallbackURL()));

            columnPath.setColumn(StringUtils.bytes(TOPIC_COLUMN));
            keyspace.insert(subId, columnPath, StringUtils.bytes(sub.getTopic()));

            columnPath.setColumn(StringUtils.bytes(SECRET_COLUMN));
            if (sub.getSecret() != null) {
                keyspace.insert(subId, columnPath, StringUtils.bytes(sub.getSecret()));
            } else {
                // A null secret, OAuth value or lease is stored as an empty string, which getSub
                // reads back as unset.
                keyspace.insert(subId, columnPath, StringUtils.bytes(""));
            }

            columnPath.setColumn(StringUtils.bytes(OAUTH_COLUMN));
            if (sub.getOAuth() != null) {
                keyspace.insert(subId, columnPath, StringUtils.bytes(sub.getOAuth()));
            } else {
                keyspace.insert(subId, columnPath, StringUtils.bytes(""));
            }

            columnPath.setColumn(StringUtils.bytes(LEASE_COLUMN));
            if (sub.getLease() != null) {
                keyspace.insert(subId, columnPath, StringUtils.bytes(sub.getLease().toString()));
            } else {
                keyspace.insert(subId, columnPath, StringUtils.bytes(""));
            }

            columnPath.setColumn(StringUtils.bytes(START_DATE_COLUMN));
            // The start date, active flag and verification request count are always written, so
            // getSub parses them without any empty check.
            keyspace.insert(subId, columnPath, StringUtils.bytes(Long.toString(sub.getStartDate())));

            columnPath.setColumn(StringUtils.bytes(ACTIVE_COLUMN));
            keyspace.insert(subId, columnPath, StringUtils.bytes(Boolean.toString(sub.isActive())));

            columnPath.setColumn(StringUtils.bytes(VERIFICATION_REQUESTS_COLUMN));
            keyspace.insert(subId, columnPath, StringUtils.bytes(Integer.toString(sub.getVerificationRequests())));

            // The index entries are keyed by the Sub's own topic and callback URL, which is how
            // getSubIdsforTopic and getSubIdsforCallback find this id.
            columnPath = new ColumnPath(TOPICS_INDEX_COLUMN_FAMILY);
            columnPath.setSuper_column(StringUtils.bytes(SUBS_SUPER_COLUMN));
            columnPath.setColumn(StringUtils.bytes(subId));
            keyspace.insert(sub.getTopic(), columnPath, StringUtils.bytes("true"));

            columnPath = new ColumnPath(CALLBACKS_INDEX_COLUMN_FAMILY);
            columnPath.setSuper_column(StringUtils.bytes(SUBS_SUPER_COLUMN));
            columnPath.setColumn(StringUtils.bytes(subId));
            keyspace.insert(sub.getCallbackURL(), columnPath, StringUtils.bytes("true"));

            logger.info("put(): successfully into the database: " + subId);

        } catch (Exception e) {
            e.printStackTrace();
            // A failure reaches the caller; putting the same Sub again overwrites what was written.
            throw new RuntimeException(e);
        } finally {
            pool.releaseClient(keyspace.getClient());
        }

        return sub;
    }

    /**
     * Keeps the elements of setA that setB contains and returns them in a new sorted set; neither
     * input is changed.
     */
    private <T> Set<T> intersection(Set<T> setA, Set<T> setB) {
        Set<T> tmp = new TreeSet<T>();
        for (T x : setA)
            if (setB.contains(x))
                tmp.add(x);
        return tmp;
    }

    /**
     * Intersects the ids indexed under the callback with those under the topic; each call makes
     * two index reads.
     */
    private String getSubId(String callback, String topic) {

        Set<String> subIdsForCallback = getSubIdsforCallback(callback);
        Set<String> subIdsForTopic = getSubIdsforTopic(topic);

        // get intersecting subIds
        Set<String> intersectingSubIds = intersection(subIdsForCallback, subIdsForTopic);

        // The assert is checked only when assertions are enabled; the code below simply takes the
        // first id in sort order.
        assert (intersectingSubIds.size() == 0 || intersectingSubIds.size() == 1);

        if (intersectingSubIds.size() == 0)
            return null;

        String subId = intersectingSubIds.iterator().next();

        logger.info("getSubId() for callback: " + callback + ", and topic: " + topic + ": " + subId);

        return subId;
    }

    /**
     * Returns null without writing anything when no subscription matches; otherwise it deletes the
     * two index columns and then the row.
     */
    public Sub remove(String callback, String topic) {

        String subId = getSubId(callback, topic);

        if (subId == null) {
            return null;
        }

        // The Sub is read before anything is deleted, so the caller gets back the removed
        // subscription.
        Sub sub = getSub(subId);

        CassandraClientPool pool = CassandraClientPoolFactory.INSTANCE.get();
        CassandraClient client = pool.borrowClient(CASSANDRA_URI, CASSANDRA_PORT);
        Keyspace keyspace = client.getKeyspace(CASSANDRA_KEYSPACE);

        try {

            ColumnPath columnPath = new ColumnPath(TOPICS_INDEX_COLUMN_FAMILY);
            columnPath.setSuper_column(StringUtils.bytes(SUBS_SUPER_COLUMN));
            columnPath.setColumn(StringUtils.bytes(subId));
            // Only this id's column is removed, so the topic row and its retrieval time remain.
            keyspace.remove(topic, columnPath);

            columnPath = new ColumnPath(CALLBACKS_INDEX_COLUMN_FAMILY);
            columnPath.setSuper_column(StringUtils.bytes(SUBS_SUPER_COLUMN));
            columnPath.setColumn(StringUtils.bytes(subId));
            keyspace.remove(callback, columnPath);

            columnPath = new ColumnPath(SUBS_COLUMN_FAMILY);

            // A path that names only the column family deletes the whole subs row for the id.
            keyspace.remove(subId, columnPath);

            logger.info("remove(): successfully from the database - callback: " + callback + ", topic: " + topic);

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            pool.releaseClient(keyspace.getClient());
        }

        return sub;
    }

    /**
     * Stores the date as a decimal string in the topic's TOPIC_DETAILS_SUPER_COLUMN, which also
     * creates the topics_index row if it does not exist.
     */
    public void setRetrieved(final String topic, final long date) {

        CassandraClientPool pool = CassandraClientPoolFactory.INSTANCE.get();
        CassandraClient client = pool.borrowClient(CASSANDRA_URI, CASSANDRA_PORT);
        Keyspace keyspace = client.getKeyspace(CASSANDRA_KEYSPACE);

        ColumnPath columnPath = new ColumnPath(TOPICS_INDEX_COLUMN_FAMILY);
        try {
            columnPath.setSuper_column(StringUtils.bytes(TOPIC_DETAILS_SUPER_COLUMN));
            columnPath.setColumn(StringUtils.bytes(RETRIEVAL_TIME_COLUMN));
            keyspace.insert(topic, columnPath, StringUtils.bytes(Long.toString(date)));

            logger.info("setRetrieved() - date: " + date + ", topic: " + topic);

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            pool.releaseClient(keyspace.getClient());
        }
    }

    /**
     * Derives the subscription id from the topic followed directly by the callback URL. The
     * asserts run only when assertions are enabled.
     */
    private String generateSubID(final Sub sub) {
        assert (sub != null);
        assert (sub.getTopic() != null);
        assert (sub.getCallbackURL() != null);

        StringBuilder sb = new StringBuilder();
        sb.append(sub.getTopic());
        sb.append(sub.getCallbackURL());

        // nameUUIDFromBytes builds a name-based (version 3) UUID, so equal input bytes always give
        // the same id. getBytes uses the platform default charset.
        return UUID.nameUUIDFromBytes(sb.toString().getBytes()).toString();
    }

}
