package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ObjectCache;
import com.renreria.bambooloop.callbacks.Filter;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.ContactConversation;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own static helpers. The forms that stand elsewhere under their real names
 * (capitalising, connectivity, Message.obtain, TextUtils.isEmpty, the store overlay animator)
 * are called there; this class holds the rest.
 */
public final class LoopUtils {

    private LoopUtils() {
    }

    /**
     * Printable text of any object for log lines; null gives "null".
     */
    public static String toLogString(Object o) {
        return String.valueOf(o);
    }

    /**
     * Time t >= 0 after which a motion with start velocity v and acceleration acc has covered the
     * distance s, that is the root of s = v t + acc t^2 / 2.
     */
    public static float timeToCover(float v, float acc, float s) {
        if (acc == 0f) {
            return s / v;
        }
        double root = Math.sqrt(Math.max(0.0, (double) v * v + 2.0 * acc * s));
        return (float) Math.max(0.0, (root - v) / acc);
    }

    /**
     * The vertical overhang, in pixels, of a card of the given size turned by the given angle in
     * degrees about its centre: half of what its bounding box grows in height.
     */
    public static int rotatedOverhang(int width, int height, float degrees) {
        double r = Math.toRadians(Math.abs(degrees));
        return (int) Math.round((width * Math.sin(r) + height * Math.cos(r) - height) / 2.0);
    }

    /**
     * Density independent pixels to pixels for the context's display.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Runs the runnable on the UI thread of the context when it is an activity and returns true;
     * returns false for any other context, so that the caller posts it itself.
     */
    public static boolean runOnUiThreadIfActivity(Context context, Runnable runnable) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(runnable);
            return true;
        }
        return false;
    }

    /**
     * A new list of the items that pass the filter, in their order.
     */
    public static <T> List<T> filter(Collection<T> items, Filter<? super T> filter) {
        List<T> result = new ArrayList<T>();
        for (T item : items) {
            if (filter.canPass(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Replaces every {KEY} of the template with its value from the map.
     */
    public static String fillTemplate(String template, Map<String, String> values) {
        String result = template;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            result = result.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        return result;
    }

    /**
     * Groups the messages into one ContactConversation per target, in the order each target first
     * appears; each message gets its Contact from the cache (filled by reading all contacts), and
     * a message whose target is not in the cache is left out. The iterator is closed.
     */
    public static List<Conversation> groupIntoConversations(CloseableIterator<Message> messages, ObjectCache contacts) {
        Map<Integer, List<Message>> byTarget = new LinkedHashMap<Integer, List<Message>>();
        Map<Integer, Contact> targets = new LinkedHashMap<Integer, Contact>();
        try {
            while (messages.hasNext()) {
                Message message = messages.next();
                Integer targetId = message.getTarget_id();
                Contact contact = contacts == null ? null : contacts.get(Contact.class, targetId);
                if (contact == null) {
                    continue;
                }
                message.setContact(contact);
                if (!byTarget.containsKey(targetId)) {
                    byTarget.put(targetId, new ArrayList<Message>());
                    targets.put(targetId, contact);
                }
                byTarget.get(targetId).add(message);
            }
        } finally {
            messages.closeQuietly();
        }
        List<Conversation> result = new ArrayList<Conversation>(byTarget.size());
        for (Map.Entry<Integer, List<Message>> entry : byTarget.entrySet()) {
            result.add(new ContactConversation(targets.get(entry.getKey()), entry.getValue()));
        }
        return result;
    }
}
