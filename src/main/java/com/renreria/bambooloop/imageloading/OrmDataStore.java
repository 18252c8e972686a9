/*
 * Persists and reads the messaging data (contacts, conversations, messages, images, locations,
 * store and event records) through an ORMLite database helper. Database work is queued on a
 * single-thread executor, whose first task is the helper lookup from the constructor, so tasks
 * queued later see dbHelper set. Writes are queued and return at once. Reads are wrapped in a
 * BlockingTask, and the value its execute yields is returned to the caller. Decorated messages and
 * images are unwrapped to their innermost object before a DAO sees them.
 */
package com.renreria.bambooloop.imageloading;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.renreria.bambooloop.PerformanceManager;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.callbacks.Decorator;
import com.renreria.bambooloop.creation.MessageManager;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.FlurryEventIndex;
import com.renreria.bambooloop.data.Location;
import com.renreria.bambooloop.data.LoopDataModel;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageImage;
import com.renreria.bambooloop.data.SimpleConversationTarget;
import com.renreria.bambooloop.data.StoreData;
import com.renreria.bambooloop.data.collections.ObservableList;
import com.renreria.bambooloop.data.collections.ObservableListCollection;
import com.renreria.bambooloop.db.LoopDatabase;
import com.renreria.bambooloop.util.BlockingTask;

import org.xmlpull.v1.XmlPullParser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class OrmDataStore implements DataStore {
	/**
	 * Assigned on the executor thread by the constructor's task and read by later executor tasks.
	 */
	LoopDatabase dbHelper;
	private Executor executor;

	public OrmDataStore(final Context context) {
        PerformanceManager performanceManager = (PerformanceManager) context.getSystemService("com.renreria.bambooloop.PerformanceManager");
		// One thread runs queued tasks one at a time in submission order, so writes and reads
		// reach the database in the order they were requested.
		executor = Executors.newSingleThreadExecutor(performanceManager.createThreadFactory(3));
		executor.execute(new Runnable() {
		    @Override
		    public void run() {
			    dbHelper = (LoopDatabase) OpenHelperManager.getHelper(context, LoopDatabase.class);
			    try {
				    // With the object cache on, repeated ORMLite lookups of the same Contact or
				    // Location id return the same cached instance.
				    dbHelper.getDao(Contact.class).setObjectCache(true);
                    dbHelper.getDao(Location.class).setObjectCache(true);
			    } catch (SQLException e) {
				    e.printStackTrace();
			    }
		    }
		});
	}

	/**
	 * Falls back to the helper's pending messages when the filtered query fails, and returns null
	 * only if both queries throw.
	 */
	final List<Message> findMessages(String cursorId) {
		List<Message> messages;
		try {
			messages = dbHelper.getFilteredMessages(cursorId);
		} catch (SQLException e1) {
			e1.printStackTrace();
			try {
				messages = dbHelper.getPendingMessages();
			} catch (SQLException e) {
				e.printStackTrace();
				messages = null;
			}
		}
		return messages;
	}

	/**
	 * Reads each "slot" element of the XML resource. Attribute 0's resource id is kept as the name
	 * value itself, while attribute 1's resource is resolved to an integer and attribute 2's to a
	 * string. A non-resource attribute yields id 0, whose lookup throws and ends parsing.
	 */
	public static List<SimpleConversationTarget> parseConversationSlots(int id, Context context) {
		ArrayList<SimpleConversationTarget> slots = new ArrayList<SimpleConversationTarget>();
		Resources resources = context.getResources();
		XmlResourceParser parser = resources.getXml(id);
		try {
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("slot")) {
					int nameAttr = parser.getAttributeResourceValue(0, 0);
					int imageAttr = resources.getInteger(parser.getAttributeResourceValue(1, 0));
					String actionAttr = resources.getString(parser.getAttributeResourceValue(2, 0));
					slots.add(new SimpleConversationTarget(nameAttr, imageAttr, actionAttr));
				}
			}
		} catch(Exception e) {
			// stop at the first malformed entry and keep the slots read so far
		} finally {
			parser.close();
		}
		return slots;
	}

	/**
	 * Returns null rather than an empty list when the query fails.
	 */
	final List<Contact> getContacts() {
		List<Contact> value;
		try {
			value = dbHelper.getAllContacts();
		} catch (SQLException e) {
			e.printStackTrace();
			value = null;
		}
		return value;
	}

	/**
	 * An SQLException is rethrown unchecked, so no empty list is ever returned in place of the
	 * real conversations.
	 */
	final ObservableList<Conversation> getConversations() {
		try {
			return new ObservableListCollection<Conversation>(dbHelper.getConversations());
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	final void storeConversations(List<Conversation> conversations) {
		try {
			dbHelper.sortConversations(conversations);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Hands the list to the helper's refreshConversationSort. saveConversationOrder calls this on
	 * the executor.
	 */
	final void removeConversations(List<Conversation> conversations) {
		try {
			dbHelper.refreshConversationSort(conversations);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final void deleteMessage(final Message message) {
		// Only the innermost undecorated message is handed to the DAO, and it runs deleteMessageRows
		// on the executor.
		final Message message1 = unwrapMessage(message); // unwrap if it is decorated.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				deleteMessageRows(message1);
			}
		});
	}

	/**
	 * Runs on the executor. The image row is deleted first, and only when the helper reports no
	 * duplicate image for this message. The message row is deleted after it.
	 */
	final void deleteMessageRows(Message message) {
		try {
            if (message.getImage() != null && !dbHelper.hasDuplicateImage(message)) {
                dbHelper.getDao(MessageImage.class).delete(message.getImage());
            }
			dbHelper.getDao(Message.class).delete(message);
		}  catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void updateMessage(final Message message) {
		// The innermost message is updated on the executor, and its image is then written with
		// createOrUpdate, so an image without a row gets one.
		final Message msg = unwrapMessage(message);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
                    Dao<Message, Long> dao = dbHelper.getDao(Message.class);
					dao.update(msg);
					dao.updateBuilder().clear();
					if (msg.getImage() != null) {
						saveImage2(msg.getImage());
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public final void saveContact(final Contact contact) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					dbHelper.getDao(Contact.class).update(contact);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public final void saveImage(MessageImage image) {
        final MessageImage img = unwrapImage(image);
        executor.execute(new Runnable() {
			@Override
			public void run() {
				saveImage2(img);
			}
		});
	}

	/**
	 * Unwraps again because updateMessage passes msg.getImage(), which may itself be a decorator
	 * even though the message was unwrapped.
	 */
	private void saveImage2(MessageImage image) {
		image = unwrapImage(image);
		try {
			dbHelper.getDao(MessageImage.class).createOrUpdate(image);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// a helper to remove decorator wrappers
	private static Message unwrapMessage(Message message) {
		while (message instanceof Decorator<?>) message = (Message)((Decorator<?>)message).getDecorated();
		// Decorators are peeled one layer per pass. A decorator around a decorator around a plain
		// message takes two passes and returns the plain message.
		return message;
	}

	// a helper to remove decorator wrappers
	private static MessageImage unwrapImage(MessageImage image) {
		while (image instanceof Decorator<?>) image = (MessageImage)((Decorator<?>)image).getDecorated();
		return image;
	}

	/**
	 * Only a message with id 0 counts as new: it is queued for createMessageRow and true is
	 * returned at once. A message with id 5 returns false and queues nothing. The exception e is
	 * built here, on the caller's thread, so its stack trace shows the call site when the executor
	 * thread later reports a failed create.
	 */
	@Override
	public final boolean insertNewMessage(Message message) {
		final RuntimeException e = new RuntimeException();
		final Message message1 = unwrapMessage(message);
		final boolean isNew = message1.getId() == 0;
		if (isNew) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					if (!createMessageRow(message1)) {
						e.printStackTrace();
						throw new RuntimeException("Message needs to be synched !!", e);
					}
				}
			});
		}
		return isNew;
	}

	/**
	 * With a null image, only the message row is created. With an image of id 0, createImageRow
	 * inserts it first, and the message row follows if that insert reported a row or the image now
	 * has an id.
	 */
	final boolean createMessageRow(Message message) {
		boolean result = false;
		try {
            // The image is created before the message. If createImageRow throws, the outer catch
            // turns it into a false result and no message row is made.
            if (message.getImage() == null || createImageRow(message.getImage()) || message.getImage().getId() > 0) {
                // A message that already has an id counts as created. Otherwise the DAO create
                // must report at least one inserted row.
                if (message.getId() != 0) {
                    result = true;
                } else {
                    if (dbHelper.getDao(Message.class).create(message) > 0) result = true;
                }
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

    /**
     * An image that already has an id counts as stored. Any DAO failure is rethrown unchecked
     * instead of returning false.
     */
    private boolean createImageRow(MessageImage image) {
        try {
            Dao<MessageImage, Long> dao = dbHelper.getDao(MessageImage.class);
            return (image.getId() != 0 || dao.create(image) > 0);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

	@Override
	public final boolean insertNewContact(final Contact contact) {
		// Same rule as insertNewMessage: id 0 queues a create and returns true at once. The cause
		// exception is built on the caller's thread.
		final boolean synchDecorator = contact.getId() == 0;
		if (synchDecorator) {
			final RuntimeException cause = new RuntimeException();
			executor.execute(new Runnable() {
				@Override
				public void run() {
					if (!createContactRow(contact)) {
						throw new RuntimeException("Contact needs to be synched !!", cause);
					}
				}
			});
		}
		return synchDecorator;
	}

	/**
	 * Exceptions are printed and reported as false, which makes insertNewContact's task throw.
	 */
	private boolean createContactRow(Contact contact) {
		try {
			Dao<Contact, Long> dao = dbHelper.getDao(Contact.class);
			return contact.getId() != 0 || dao.create(contact) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The helper's saveLocation runs on the executor, and the Location it returns is what the
	 * caller gets back.
	 */
	@Override
	public final Location saveLocation(final Location location) {
		return new BlockingTask<Location,Location>() {
			@Override
			protected Location doInBackground(Location location) {
				return dbHelper.saveLocation(location);
			}
		}.execute(executor, location);
	}

	@Override
	public final boolean hasDuplicateHandwriting(Message message) {
		return new BlockingTask<Message,Boolean>() {
			@Override
			protected Boolean doInBackground(Message message) {
				return queryDuplicateHandwriting(message);
			}

			private Boolean queryDuplicateHandwriting(Message message) {
                Boolean duplicate;
				try {
					duplicate = dbHelper.hasDuplicateHandwriting(message);
				} catch (Exception e) {
					e.printStackTrace();
					duplicate = true;
				}
				return duplicate;
			}
		}.execute(executor, message);
	}

	@Override
	public final boolean hasDuplicateImage(final Message message) {
		return new BlockingTask<Message,Boolean>() {
			@Override
			protected Boolean doInBackground(Message message) {
				return queryDuplicateImage(message);
			}

			private Boolean queryDuplicateImage(Message msg) {
				try {
					return dbHelper.hasDuplicateImage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}.execute(executor, unwrapMessage(message));
	}

    /**
     * Builds the whole model in one executor task, in this order: contacts, conversations and
     * their sort, the model itself, store data, event indexes, pending messages, then
     * alphabetically sorted message targets.
     */
    public final LoopDataModel loadDataModel(Context context) {
        return new BlockingTask<Context,LoopDataModel>(){
            @Override
            protected LoopDataModel doInBackground(Context context) {
	            List<Contact> orderedContacts = getContacts();
	            ObservableList<Conversation> conversations = getConversations();
	            // The conversation sort is written through the helper before the model wraps the
	            // list.
	            storeConversations(conversations);
	            LoopDataModel model = new LoopDataModel(conversations, android.support.v4.app.LoopUtils.filter(orderedContacts, new ContactFilter()));
	            model.setStorePurchaseData(getStoreData());
	            model.setFlurryEventsIndexes(getFlurryEventIndexes());
				// Pending messages go through findMessages, so a failed filtered query falls back
				// to the helper's pending list.
				MessageManager.distributePendingMessages(findMessages("pending_messages"), model);
                model.setMessageTargets(orderedContacts);
	            // The list returned by getMessageTargets is sorted in place after being set.
	            Collections.sort(model.getMessageTargets(), LoopDataModel.MESSAGE_TARGETS_ALPHABETICAL_SORT);
	            return model;
            }
        }.execute(executor, context);
    }

	@Override
	public final boolean containsMessage(Message message) {
		return message.getBLID() == null ? false : new BlockingTask<Message,Boolean>(){
			@Override
			protected Boolean doInBackground(Message message) {
				return queryBlid(message);
			}

			private Boolean queryBlid(Message msg) {
                Boolean found;
				try {
					found = dbHelper.findMessageByBlid(msg.getBLID()) != null;
				} catch (Exception e) {
					e.printStackTrace();
					found = false;
				}
				return found;
			}

		}.execute(executor, unwrapMessage(message)).booleanValue();
	}

	@Override
	public final Message findMessage(String bLID) {
		return bLID == null ? null : new BlockingTask<String,Message>() {
			@Override
			protected Message doInBackground(String bLID) {
				return queryMessage(bLID);
			}

			private Message queryMessage(String blid) {
                Message message;
                try {
					message = dbHelper.findMessageByBlid(blid);
				} catch (Exception e) {
					e.printStackTrace();
					message = null;
				}
				return message;
			}
		}.execute(executor, bLID);
	}

	@Override
	public final boolean clearAllTables() {
		return new BlockingTask<Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void aVoid) {
				return clearTables();
			}

			private Boolean clearTables() {
				try {
					dbHelper.clearAllTables();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		}.execute(executor, null);
	}

    /**
     * Work submitted through this executor is ordered with this store's own queued tasks.
     */
    final Executor getExecutor() {
        return executor;
    }

	@Override
	public MessageImage findImage(String imageBlid) {
		return new BlockingTask<String,MessageImage>() {
			protected MessageImage doInBackground(String imageBlid) {
				MessageImage image;
				try {
					image = dbHelper.findImageByBlid(imageBlid);
				} catch (Exception e) {
					e.printStackTrace();
					image = null;
				}
				return image;
			}
		}.execute(executor, imageBlid);
	}

	@Override
	public void saveStoreData(final StoreData data) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				dbHelper.saveStoreData(data);
			}
		});
	}

	/**
	 * Calls the helper on the current thread. loadDataModel calls it from inside its executor
	 * task.
	 */
	final List<StoreData> getStoreData() {
		return dbHelper.getStoreData();
	}

	@Override
	public void saveEventIndex(final FlurryEventIndex index) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				dbHelper.saveFlurryEventIndex(index);
			}
		});
	}

	final List<FlurryEventIndex> getFlurryEventIndexes() {
		return dbHelper.getFlurryEventIndexes();
	}

	@Override
	public void saveMessageOrder(final String conversationId, final List<Message> messages) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					dbHelper.replaceSortOrder(conversationId, messages);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void saveConversationOrder(final List<Conversation> conversations) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				removeConversations(conversations);
			}
		});
	}

	@Override
	public List<SimpleConversationTarget> createFixedSlots() {
		return new BlockingTask<Void,List<SimpleConversationTarget>>() {
			@Override
			protected List<SimpleConversationTarget> doInBackground(Void aVoid) {
				return loadConversationSlots();
			}

			private List<SimpleConversationTarget> loadConversationSlots() {
				List<SimpleConversationTarget> result;
				try {
					result = dbHelper.createFixedSlots(R.xml.conversation_slots);
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
				return result;
			}
		}.execute(executor, null);
	}
}
