/*
 * Builds an HTML email invitation from string resources and opens the system chooser to send it,
 * optionally with a card image attached. The constructor precomputes the subject, the recipient
 * and a Spanned body that joins a colored link heading with the invitation text. sendWithCard
 * copies the card file into a fresh file in the external cache directory asynchronously, and its
 * callback sends the email with that copy attached. If the file cannot be created or written, it
 * sends right away without an attachment. sendEmail builds the ACTION_SEND Intent, logs an
 * analytics event and starts the chooser.
 */
package com.renreria.bambooloop.invitations;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.analytics.Analytics;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Invite via email.
 */
public class EmailInvitation {

    private static final String TAG = EmailInvitation.class.getSimpleName();

    private final String subject;
    private final String body;
    private final String heading;
    private final String callToAction;
    private final String recipient;
    private final Spanned htmlBody;
    private final Uri cardUri;
    private final Context context;

    public EmailInvitation(Context context, Uri cardUri, String email) {
        this.context = context;

        this.subject = context.getString(R.string.email_invitation_subject);
        this.heading = context.getString(R.string.email_invitation_text_heading);
        this.callToAction = context.getString(R.string.get_in_the_loop);
        this.body = context.getString(R.string.email_invitation_text) ;
        this.recipient = email;

        // getColor returns a packed ARGB int, which the format below writes in decimal into the
        // font color attribute, while the link href is the call-to-action string itself.
        int color = context.getResources().getColor(R.color.email_invitation_title_color);
        String htmlHeading = String.format(Locale.getDefault(), "<p><a href='%s'><font color='%d'>%s</a></p>", callToAction, color, heading);
        String htmlBodyStr = body + "<br/><br/>";
        // Html.fromHtml turns the heading and body markup into a Spanned, which sendEmail later
        // puts as EXTRA_TEXT.
        this.htmlBody = Html.fromHtml(htmlHeading + htmlBodyStr);

        this.cardUri = cardUri;
    }

    public void sendWithCard() {
        File outputDir = context.getExternalCacheDir();
        final File dumpFile = new File(outputDir, "Bamboo Loop card.jpg");

        // The card Uri must carry a file path, because getPath is used directly as the source
        // file.
        final File cardAssetFile = new File(cardUri.getPath());
        try {
            // create the file
            if (dumpFile.exists()) {
                // A copy left from an earlier send is deleted so that createNewFile can succeed;
                // if it still returns false, or the file is not writable, the catch branch sends
                // without the card.
                dumpFile.delete();
            }
            if (!dumpFile.createNewFile() || !dumpFile.canWrite()) throw new IOException();
            // The copy runs asynchronously, so sendEmail is called later from this callback rather
            // than before sendWithCard returns.
            FileUtils.copyFileAsync(cardAssetFile, dumpFile, new Consumer<File>() {
                @Override
                public void call(final File result) {
                    sendEmail(Uri.fromFile(result));
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "Attempted to write in external storage " + dumpFile.getAbsolutePath() + ", but it is unavailable! " +
                    "Sending invitation mail withoug attached card!");
            sendEmail(null);
        }
    }

    final void sendEmail(Uri cardFile) {
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("text/html");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, htmlBody);
        // Only a successful copy supplies a Uri; a null Uri leaves the message without
        // EXTRA_STREAM.
        if (cardFile!=null) {
            email.putExtra(Intent.EXTRA_STREAM, cardFile);
        }
        // The event is logged before the chooser opens, whether or not the user goes on to send.
        Analytics.logInvitationSent("email");
        context.startActivity(Intent.createChooser(email, "Send email..."));
    }
}
