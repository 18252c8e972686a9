/*
 * Opens the app's SQLite database through OrmLite and offers typed queries over messages,
 * contacts, locations, images, store data and event indexes. Creating the schema makes every
 * entity table, two views over messages split by target_id, and the fixed conversation slots read
 * from XML. Upgrading from version 1 inserts those slots and moves old message target ids onto
 * them. Custom orders live in side tables built by SortTable. messageSortTable and
 * contactSortTable create and remember one per key, replaceSortOrder and refreshConversationSort
 * rewrite positions, and getFilteredMessages and sortConversations read them back.
 */
package com.renreria.bambooloop.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.support.v4.app.LoopUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.ContactConversation;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.FlurryEventIndex;
import com.renreria.bambooloop.data.Location;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageImage;
import com.renreria.bambooloop.data.SimpleConversationTarget;
import com.renreria.bambooloop.data.StoreData;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.data.gson.mapper.Mapper;
import com.renreria.bambooloop.imageloading.OrmDataStore;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LoopDatabase extends OrmLiteSqliteOpenHelper {

    /**
     * Held weakly so the helper does not keep the context alive; onUpgrade and createFixedSlots
     * dereference it and need the context to still be reachable.
     */
    private WeakReference<Context> contextRef;

    static {
        new DatabaseStaticInitializer();
    }

    /**
     * Wraps an identifier in backticks, SQLite's identifier quote, for the raw SQL built here and
     * by the quote mappers; quote("messages") gives `messages`.
     */
    static final String quote(String id) {
        return "`" + id + "`";
    }

    public LoopDatabase(Context context) {
        // Version 2 is the current schema, so a file at version 1 goes through onUpgrade; the raw
        // resource supplies prebuilt OrmLite table configs.
        super(context, "loop.db", null, 2, R.raw.ormlite_config);
        contextRef = new WeakReference<Context>(context);

        try {
            // Looking up id 0 makes the DAO open a connection, so creating or upgrading the file
            // happens during construction; the result is discarded.
            this.<Dao<Message, Integer>, Message>getDao(Message.class).queryForId(0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // Each entity table is created on its own; a failure is printed and the loop goes on with
        // the rest.
        for (Class clazz : DatabaseConfigUtil.getEntityClasses()) {
            try {
                TableUtils.createTable(connectionSource, clazz);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }

        try {
            DatabaseConnection cw = connectionSource.getReadWriteConnection();

            String conversationsName = quote("conversations");
            String messagesName = quote("messages");
            // A fresh Message query builder is used only to render the in-stack filter as SQL text
            // for the view definition.
            QueryBuilder builder = getDao(Message.class).queryBuilder();
            builder.clear();
            Where whereArgs = builder.where();
            whereArgs.raw(inStackFilter());
            String stackMessagesFilter = whereArgs.getStatement();
            // The conversations view keeps in-stack messages with a positive target id, and
            // slot_conversations below keeps messages with a negative one, so rows whose target_id
            // is 0 or NULL are in neither view.
            String atLeastOneMessageFilter = quote("target_id") + " NOT NULL AND " + quote("target_id") + " > 0";

            cw.executeStatement("CREATE VIEW " + conversationsName + " AS SELECT * FROM " + messagesName + " WHERE " +
                    stackMessagesFilter + " AND " + atLeastOneMessageFilter + ";", 0);


            String slotConversationsName = quote("slot_conversations");
            String messagesTableName = quote("messages");
            QueryBuilder b = getDao(Message.class).queryBuilder();
            b.clear();
            Where where = b.where();
            where.lt("target_id", 0);

            cw.executeStatement("CREATE VIEW " + slotConversationsName + " AS SELECT * FROM " + messagesTableName + " WHERE " + where.getStatement() + ";", 0);
            connectionSource.releaseConnection(cw);
            // Slots are inserted only after both views exist; any SQLException in this block
            // aborts creation as a RuntimeException.
            createFixedSlots(R.xml.conversation_slots);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        // Only the step from version 1 has work; any other pair of versions leaves the schema
        // unchanged.
        if (oldVer == 1 && newVer > oldVer) {
            try {
                // Slots must be created first, because that call records the new database ids that
                // the getters on the next lines return.
                createFixedSlots(R.xml.conversation_slots);

                Resources r = contextRef.get().getResources();
                // Messages still pointing at the slot ids configured in resources for version 1
                // are moved to the ids just created.
                updateTargetId(r.getInteger(R.integer.fixed_slot_dbid_my_stack), SimpleConversationTarget.getMyStackId());
                updateTargetId(r.getInteger(R.integer.fixed_slot_dbid_social_networks), SimpleConversationTarget.getSocialNetworksId());
                TableUtils.createTable(connectionSource, FlurryEventIndex.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void updateTargetId(int oldId, int newId) throws java.sql.SQLException {
        // For oldId 5 and newId 12 this builds UPDATE `messages` SET `target_id` = 12 WHERE
        // `target_id` = 5 ; and rewrites every matching row at once.
        String update = "UPDATE " + quote("messages") + " SET " + quote("target_id") + " = " + String.valueOf(newId) + " WHERE " + quote("target_id") + " = " + String.valueOf(oldId) + " ;";
        Dao<Message, ?> messageDao = getDao(Message.class);
        messageDao.updateRaw(update);
    }

    /**
     * Parses the slot list from R.xml.conversation_slots, flags the my-stack and social-networks
     * entries, inserts each slot as a new Contact row and returns the parsed list. Rows are
     * created, not updated, so every call adds another row per slot.
     */
    public final List<SimpleConversationTarget> createFixedSlots(int resId) throws java.sql.SQLException {
        List<SimpleConversationTarget> list = OrmDataStore.parseConversationSlots(R.xml.conversation_slots, contextRef.get());
        for (SimpleConversationTarget c : list) {
            if (c.getResId() == R.id.fixed_slot_my_stack) {
                Contact.setFlag(c, Contact.FLAG_IS_MY_STACK, true);
                try {
                    // The my-stack slot takes the user's stored BLID; an IllegalStateException
                    // from that step ends the method as a RuntimeException.
                    c.initBLID(UserPreferences.getUserDataString(contextRef.get(), "com.renreria.bambooloop.ud.blid"));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            } else if (c.getResId() == R.id.fixed_slot_social_networks) {
                Contact.setFlag(c, Contact.FLAG_IS_SOCIAL_NETWORKS, true);
            }

            // The static slot ids are read only after create, because OrmLite fills in generated
            // ids during the insert.
            getDao(Contact.class).create(c);

            if (c.getResId() == R.id.fixed_slot_my_stack) {
                SimpleConversationTarget.setMyStackId(c.getDBId());
            } else if (c.getResId() == R.id.fixed_slot_social_networks) {
                SimpleConversationTarget.setSocialNetworksId(c.getDBId());
            }
        }

        return list;
    }

    /**
     * Reads in-stack messages in ROWID order and lets LoopUtils group them into conversations,
     * resolving contacts through the Contact DAO's object cache.
     */
    public final List<Conversation> getConversations() throws java.sql.SQLException {
        Dao<Message, ?> messageDao = getDao(Message.class);
        QueryBuilder builder = messageDao.queryBuilder();
        builder.clear();
        Where where = builder.where();
        where.raw(inStackFilter());
        builder.orderByRaw("ROWID");
        // The prepared statement runs as raw SQL with the DAO's own raw row mapper, so rows come
        // back as Message objects through an iterator.
        GenericRawResults<Message> raw = messageDao.queryRaw(builder.prepare().getStatement(), messageDao.getRawRowMapper());
        builder.clear();

        ObjectCache cache = getDao(Contact.class).getObjectCache();
        return LoopUtils.groupIntoConversations(raw.closeableIterator(), cache);
    }

    /**
     * A message is in the stack when its whole flags value is below FLAG_LIMIT_MESSAGE_IN_STACK;
     * this is a numeric comparison, not a bit test.
     */
    private static String inStackFilter() {
        return quote("flags") + " < " + Message.FLAG_LIMIT_MESSAGE_IN_STACK;
    }

    /**
     * A message is pending when its whole flags value is above FLAG_LIMIT_SOMETHING_PENDING.
     */
    private static String pendingFilter() {
        return quote("flags") + " > " + Message.FLAG_LIMIT_SOMETHING_PENDING;
    }

    public final List<Message> getPendingMessages() throws java.sql.SQLException {
        Dao<Message, ?> messageDao = getDao(Message.class);
        QueryBuilder builder = messageDao.queryBuilder();
        builder.clear();
        Where where = builder.where();
        where.raw(pendingFilter());
        builder.orderByRaw("ROWID");
        return messageDao.query(builder.prepare());
    }

    /**
     * With no key this returns the pending list in ROWID order. With a key, pending messages are
     * left-joined to that key's sort table and ordered by ind; a message without a sort row gets a
     * NULL ind, which SQLite places before all numbers in ascending order.
     */
    public final List<Message> getFilteredMessages(String sortKey) throws java.sql.SQLException {
        if (sortKey == null) {
            return getPendingMessages();
        }
        BaseDaoImpl<Message, Integer> messageDao = (BaseDaoImpl<Message, Integer>) getDao(Message.class);

        SortTable<Message, Integer> s = messageSortTable(sortKey);
        MessageSortMapper mapper = new MessageSortMapper(this);
        String sql = s.selectSortedWhereSql(messageDao, mapper, pendingFilter());
        GenericRawResults<Message> raw = messageDao.queryRaw(sql, SortTable.rowMapper(messageDao));
        return raw.getResults();
    }

    public final List<Contact> getAllContacts() throws java.sql.SQLException {
        Dao<Contact, ?> contactDao = getDao(Contact.class);
        return contactDao.queryForAll();
    }

    /**
     * On any failure the exception is printed and null is returned, so callers here get a null DAO
     * instead of an exception.
     */
    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
        D dao = null;
        try {
            //noinspection unchecked
            dao = (D) super.getDao(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dao;
    }

    /**
     * Returns the stored Location with the same country and locality, inserting the given one when
     * none exists. Returns null without saving when either field is null, and still returns the
     * given object if its insert fails.
     */
    public final Location saveLocation(Location location) {
        Location target = null;

        if (location.getCountry() != null && location.getLocality() != null) {
            target = findLocation(location.getCountry(), location.getLocality());

            if (target == null) {
                target = location;

                try {
                    getDao(Location.class).create(location);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return target;
    }

    /**
     * Returns the first Location matching both fields exactly, or null when either argument is
     * null, nothing matches or the query fails.
     */
    private Location findLocation(String country, String locality) {
        Location result = null;

        if (locality != null && country != null) {
            try {
                Dao<Location, ?> locationDao = getDao(Location.class);

                QueryBuilder queryBuilder = locationDao.queryBuilder();
                queryBuilder.clear();
                Where where = queryBuilder.where();
                where.eq("locality", locality).and().eq("country", country);
                result = locationDao.queryForFirst(queryBuilder.prepare());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * True when a message with a different id has the same handwriting blob name; excluding the
     * message's own id keeps a saved row from matching itself.
     */
    public final boolean hasDuplicateHandwriting(Message m) throws java.sql.SQLException {
        Dao<Message, ?> messageDao = getDao(Message.class);
        QueryBuilder messageQB = messageDao.queryBuilder();
        messageQB.clear();
        Where where = messageQB.where();
        where.not().idEq(m.getId()).and().eq("handWritingBlobName", m.getHandWritingBlobName());
        Message duplicate = messageDao.queryForFirst(messageQB.prepare());
        messageQB.clear();
        return duplicate != null;
    }

    /**
     * Returns the first message with this blid, or null when none has it.
     */
    public final Message findMessageByBlid(String blid) throws java.sql.SQLException {
        Dao<Message, ?> messageDao = getDao(Message.class);
        QueryBuilder qb = messageDao.queryBuilder();
        qb.clear();
        qb.where().eq("blid", blid);
        Message result = messageDao.queryForFirst(qb.prepare());
        qb.clear();
        return result;
    }

    /**
     * Same lookup as findMessageByBlid, run against the MessageImage table.
     */
    public final MessageImage findImageByBlid(String blid) throws java.sql.SQLException {
        Dao<MessageImage, ?> messageImageDao = getDao(MessageImage.class);
        QueryBuilder qb = messageImageDao.queryBuilder();
        qb.clear();
        qb.where().eq("blid", blid);
        MessageImage result = messageImageDao.queryForFirst(qb.prepare());
        qb.clear();
        return result;
    }


    /**
     * Like hasDuplicateHandwriting, but matches on the image foreign key: true when another
     * message references the same MessageImage id.
     */
    public final boolean hasDuplicateImage(Message m) throws java.sql.SQLException {
        Dao<Message, ?> messageDao = getDao(Message.class);
        QueryBuilder messageQB = messageDao.queryBuilder();
        messageQB.clear();
        Where where = messageQB.where();
        where.not().idEq(messageDao.extractId(m)).and().eq("image_id", getDao(MessageImage.class).extractId(m.getImage()));
        Message duplicate = messageDao.queryForFirst(messageQB.prepare());
        messageQB.clear();
        return duplicate != null;
    }

    /**
     * Empties every entity table and keeps going past failures; returns false if at least one
     * table could not be cleared.
     */
    public final boolean clearAllTables() {
        boolean ok = true;
        for (Class clazz : DatabaseConfigUtil.getEntityClasses()) {
            try {
                TableUtils.clearTable(getConnectionSource(), clazz);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
                ok = false;
            }
        }

        return ok;
    }

    /**
     * createOrUpdate inserts the row or updates the one with the same id; a failure is printed and
     * nothing is thrown.
     */
    public final void saveStoreData(StoreData storeData) {
        Dao<StoreData, ?> dao = getDao(StoreData.class);
        try {
            dao.createOrUpdate(storeData);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when the query fails.
     */
    public final List<StoreData> getStoreData() {
        List<StoreData> list = null;
        Dao<StoreData, ?> dao = getDao(StoreData.class);
        try {
            list = dao.queryForAll();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public final void saveFlurryEventIndex(FlurryEventIndex storeData) {
        Dao<FlurryEventIndex, ?> dao = getDao(FlurryEventIndex.class);
        try {
            dao.createOrUpdate(storeData);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the query fails.
     */
    public final List<FlurryEventIndex> getFlurryEventIndexes() {
        List<FlurryEventIndex> list = null;
        Dao<FlurryEventIndex, ?> dao = getDao(FlurryEventIndex.class);
        try {
            list = dao.queryForAll();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sort tables already checked or created, keyed by sort key, for the life of this helper; no
     * code here removes an entry.
     */
    private HashMap<String, SortTable<Message, Integer>> sortCaches;

    private HashMap<String, SortTable<Message, Integer>> getSortCaches() {
        if (sortCaches == null) {
            sortCaches = new HashMap<String, SortTable<Message, Integer>>();
        }
        return sortCaches;
    }

    /**
     * On the first call for a key, checks whether the table <message table>_<key>_sort exists,
     * creates it if not, and caches the result; later calls reuse the cached object without
     * touching the database. With key recent and a table named messages, the table is
     * messages_recent_sort.
     */
    private SortTable<Message, Integer> messageSortTable(String key) throws java.sql.SQLException {
        SortTable<Message, Integer> result;
        if (getSortCaches().containsKey(key)) {
            result = getSortCaches().get(key);
        } else {
            result = new SortTable<Message, Integer>(key);
            BaseDaoImpl<Message, Integer> messageBaseDao = (BaseDaoImpl<Message, Integer>) getDao(Message.class);
            // Each connection is released in a finally block, so a failed check or CREATE still
            // returns it to the connection source.
            DatabaseConnection connection = this.connectionSource.getReadOnlyConnection();
            try {
                result.tableCreated = connection.isTableExists(result.sortTableName(messageBaseDao));
            } finally {
                this.connectionSource.releaseConnection(connection);
            }
            if (!result.tableCreated) {
                DatabaseConnection cw = this.connectionSource.getReadWriteConnection();
                try {
                    cw.executeStatement(result.createTableSql(messageBaseDao, new MessageQuoteMapper(this), new MessageTypeMapper(this)), 0);
                } finally {
                    this.connectionSource.releaseConnection(cw);
                }
                result.tableCreated = true;
            }
            getSortCaches().put(key, result);
        }

        return result;
    }


    /**
     * Deletes every position row for the key, then inserts one row per message with its list index
     * as ind. An empty list leaves the table empty, because insertSortSql then returns an empty
     * string, which is skipped. The two statements run separately, so a failed insert leaves the
     * table emptied.
     */
    public final void replaceSortOrder(String key, List<Message> list) throws java.sql.SQLException {
        BaseDaoImpl<Message, Integer> messageDao = (BaseDaoImpl<Message, Integer>) getDao(Message.class);
        String deleteSQL = messageSortTable(key).deleteAllSql(messageDao);
        String insertSQL = messageSortTable(key).insertSortSql(messageDao, list);
        DatabaseConnection cw = this.connectionSource.getReadWriteConnection();
        try {
            cw.executeStatement(deleteSQL, 0);
            if (!TextUtils.isEmpty(insertSQL))
                cw.executeStatement(insertSQL, 0);
        } finally {
            this.connectionSource.releaseConnection(cw);
        }
    }

    /**
     * Reads every contact left-joined to the convs_sort table in ind order, then sorts the
     * conversations by where each one's contact sits in that list. Every element must be a
     * ContactConversation, or the key mapper throws a ClassCastException.
     */
    public final void sortConversations(List<Conversation> list) throws java.sql.SQLException {
        BaseDaoImpl<Contact, Integer> daoImpl = (BaseDaoImpl<Contact, Integer>) getDao(Contact.class);
        ContactSortMapper mapper = new ContactSortMapper(this);
        List ll = daoImpl.queryRaw(contactSortTable().selectSortedSql(daoImpl, mapper), SortTable.rowMapper(daoImpl)).getResults();
        ContactKeyMapper kmapper = new ContactKeyMapper(this);
        IndexComparator c = new IndexComparator(ll, kmapper);
        Collections.sort(list, c);
        c.dispose();
    }

    /**
     * Rewrites the convs_sort table so each conversation's target contact gets its list position
     * as ind. MappedList gives insertSortSql the Contact at each index without copying; SQL errors
     * from the delete or insert are printed, not thrown.
     */
    public final void refreshConversationSort(List<Conversation> list) throws java.sql.SQLException {
        SortTable<Contact, Integer> table = contactSortTable();
        BaseDaoImpl<Contact, Integer> messageDao = (BaseDaoImpl<Contact, Integer>) getDao(Contact.class);
        String deleteSQL = table.deleteAllSql(messageDao);
        ConversationKeyMapper mapper = new ConversationKeyMapper(this);
        String insertSQL = table.insertSortSql(messageDao, new MappedList(table, mapper, list));
        DatabaseConnection cw = this.connectionSource.getReadWriteConnection();
        try {
            cw.executeStatement(deleteSQL, 0);
            cw.executeStatement(insertSQL, 0);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        } finally {
            this.connectionSource.releaseConnection(cw);
        }

    }


    /**
     * Built lazily under the key convs_sort and shared by sortConversations and
     * refreshConversationSort.
     */
    private SortTable<Contact, Integer> conversationSort;

    private SortTable<Contact, Integer> contactSortTable() throws java.sql.SQLException {
        if (conversationSort == null) {
            conversationSort = new SortTable<Contact, Integer>("convs_sort");
            BaseDaoImpl<Contact, Integer> messageBaseDao = (BaseDaoImpl<Contact, Integer>) getDao(Contact.class);
            DatabaseConnection connection = this.connectionSource.getReadOnlyConnection();
            try {
                // If the existence check throws, the error is printed and tableCreated stays
                // false, so a CREATE is tried next.
                conversationSort.tableCreated = connection.isTableExists(conversationSort.sortTableName(messageBaseDao));
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            } finally {
                this.connectionSource.releaseConnection(connection);
            }
            if (!conversationSort.tableCreated) {
                DatabaseConnection cw = this.connectionSource.getReadWriteConnection();
                try {
                    cw.executeStatement(conversationSort.createTableSql(messageBaseDao, new ContactQuoteMapper(this), new ContactTypeMapper(this)), 0);
                } finally {
                    this.connectionSource.releaseConnection(cw);
                }
                conversationSort.tableCreated = true;
            }
        }
        return conversationSort;
    }

    /**
     * The named mappers below turn identifiers, column types and conversations into the pieces of
     * the sort-table SQL.
     */
    static final class ConversationTargetIdMapper implements Mapper<Conversation, Integer> {

        @Override
        public final Integer map(Conversation obj) {
            return obj.getTarget().getDBId();
        }
    }

    static final class MessageQuoteMapper implements Mapper<String, String> {

        MessageQuoteMapper(LoopDatabase loopdatabase) {
        }

        @Override
        public final String map(String obj) {
            return LoopDatabase.quote(obj);
        }
    }

    static final class MessageTypeMapper implements Mapper<DataType, String> {

        MessageTypeMapper(LoopDatabase loopdatabase) {
        }

        /**
         * INTEGER and UNKNOWN both map to INTEGER, so a sort table's id column is always INTEGER;
         * any other id type throws a RuntimeException while the CREATE statement is built.
         */
        @Override
        public final String map(DataType obj) {
            switch (obj) {
            case INTEGER:
            case UNKNOWN:
                return "INTEGER";
            }
            throw new RuntimeException("only integer sql type can me mapped");
        }
    }

    static final class MessageSortMapper implements Mapper<String, String> {

        MessageSortMapper(LoopDatabase loopdatabase) {
        }

        @Override
        public final String map(String obj) {
            return LoopDatabase.quote(obj);
        }
    }

    static final class ContactSortMapper implements Mapper<String, String> {

        ContactSortMapper(LoopDatabase loopdatabase) {
        }

        @Override
        public final String map(String obj) {
            return LoopDatabase.quote(obj);
        }
    }

    static final class ContactTypeMapper implements Mapper<DataType, String> {

        ContactTypeMapper(LoopDatabase loopdatabase) {
        }

        @Override
        public final String map(DataType obj) {
            // Same rule as MessageTypeMapper, applied to the contact sort table.
            switch (obj) {
            case INTEGER:
            case UNKNOWN:
                return "INTEGER";
            }
            throw new RuntimeException("only integer sql type can me mapped");
        }
    }

    static final class ContactQuoteMapper implements Mapper<String, String> {

        ContactQuoteMapper(LoopDatabase loopdatabase) {
        }

        @Override
        public final String map(String obj) {
            return LoopDatabase.quote(obj);
        }
    }

    static final class ContactKeyMapper implements Mapper<Conversation, Contact> {

        ContactKeyMapper(LoopDatabase loopdatabase) {
        }

        @Override
        public final Contact map(Conversation obj) {
            // Casts to ContactConversation, so any other Conversation type throws a
            // ClassCastException.
            return ((ContactConversation) obj).getContact();
        }
    }

    static final class ConversationKeyMapper implements Mapper<Conversation, Contact> {

        ConversationKeyMapper(LoopDatabase loopdatabase) {
        }

        @Override
        public final Contact map(Conversation obj) {
            // Casts the target to Contact; a target of another type throws a ClassCastException.
            return (Contact) obj.getTarget();
        }
    }
}
