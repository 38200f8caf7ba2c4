/*
 * Sends a song recommendation to a phone number. The constructor parses the media id and title
 * from the trimmed parameters, builds the phone, message and custom text fields, and shows the
 * form. Send checks the number, picks the canned or custom message and makes the store request on
 * a separate thread. A reply carrying a catalog is shown as a page; otherwise a confirmation alert
 * leads back to the previous page when dismissed, as the not-sent alert does for Cancel.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Tell a Friend: recommends a song to a phone number with one of the canned messages or one of
 * the user's own. The link is "8:<media id>;<song title>". Send asks the store to deliver the
 * recommendation; the delivery or cancellation is confirmed with an alert, then the previous page
 * comes back.
 */
public final class RecommendationForm
    extends Form
    implements Pausable, CommandListener
{
    private final String parameters;
    private final String mediaId;
    private final String songTitle;
    private final TextField phoneField;
    private final ChoiceGroup messageChoice;
    private final TextField customField;
    private final Command sendCommand = new Command(Skin.m_skin.getSendLabel(), Command.OK, 1);
    private final Command cancelCommand = new Command(Skin.m_skin.cancelLabel(), Command.BACK, 0);

    public RecommendationForm(String parameters) throws Exception
    {
        super(Skin.m_skin.getTellAFriendLabel());
        this.parameters = UriUtils.trimAtNextKey(parameters);
        String[] params = UriUtils.getParams("8", "8:" + this.parameters, -1);
        mediaId = params[0];
        // A link with only a media id uses it as the title too.
        songTitle = params.length > 1 ? params[1] : params[0];

        // The phone number is read from the untrimmed argument, which holds the ";textValue="
        // saved by pauseApplication.
        phoneField = new TextField(Skin.m_skin.getTellAFriendLabel(), UriUtils.getStringParam(parameters, ";textValue=", ""), 20, TextField.PHONENUMBER);
        append(phoneField);
        messageChoice = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE, Skin.m_skin.getRecommendationMessages(), null);
        append(messageChoice);
        customField = new TextField(Skin.m_skin.getAddMessageLabel(), "", 100, TextField.ANY);
        append(customField);

        addCommand(sendCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
        SubMIDletGroove.m_instanceStatic.setCurrentDisplayable(this);
    }

    public final void pauseApplication()
    {
        try {
            // Only the phone number is kept; the message choice and custom text start over after a
            // restart.
            UrlManager.getInstance().pushUrl("8:" + parameters + ";textValue=" + UriUtils.encodeUri(phoneField.getString()));
        } catch (Exception e) {
            SubMIDletGroove.m_instanceStatic.handleException(e, "RecommendationForm.pauseApplication");
        }
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        GDebug.out.println("RecommendationForm.commandAction " + command.getLabel());
        // Trimmed once, then used for the check, the request and both alerts.
        final String phone = phoneField.getString().trim();
        if (command == cancelCommand) {
            confirm(Skin.m_skin.getDeliveryCancelledTitle(), Skin.m_skin.getRecommendationNotSentMessage(songTitle, phone));
            return;
        }
        if (!isPhoneNumber(phone)) {
            // The error alert returns to this form so the number can be corrected.
            Alert alert = new Alert(Skin.m_skin.getTellAFriendLabel(), Skin.m_skin.getInvalidPhoneNumberMessage(), null, AlertType.ERROR);
            alert.setTimeout(Skin.splashWarningTime());
            SubMIDletGroove.m_instanceStatic.getDisplay().setCurrent(alert, this);
            return;
        }
        String[] messages = Skin.m_skin.getRecommendationMessages();
        int choice = messageChoice.getSelectedIndex();
        // The last canned message stands for the custom text: with four messages, choice 3 sends
        // what was typed in customField.
        final String message = choice == messages.length - 1 ? customField.getString() : messages[choice];
        // The request runs on its own thread so commandAction returns at once while the store
        // answers.
        new Thread() {
            public void run()
            {
                try {
                    PlistResponse reply = new PlistResponse(ServiceUrls.requestServiceUrl + "?ACTION=recommend"
                        + "&CUID=" + UriUtils.encodeUri(Encoder.encode(Settings.getRequired("CUID")))
                        + "&MEDIAID=" + UriUtils.encodeUri(mediaId)
                        + "&MDN=" + UriUtils.encodeUri(phone)
                        + "&MESSAGE=" + UriUtils.encodeUri(message), null);
                    // A reply that carries a catalog is shown as a page in place of the
                    // confirmation.
                    if (reply.catalogs.length > 0) {
                        new BaseScreen(null, reply.catalogs[0]);
                        return;
                    }
                    confirm(Skin.m_skin.getDeliveryConfirmationTitle(), Skin.m_skin.getRecommendationSentMessage(songTitle, phone));
                } catch (Exception e) {
                    SubMIDletGroove.m_instanceStatic.handleException(e, "RecommendationForm.send");
                }
            }
        }.start();
    }

    /**
     * Shows the alert; when it is dismissed, the previous page comes back.
     */
    private void confirm(String title, String text)
    {
        Alert alert = new Alert(title, text, null, AlertType.CONFIRMATION);
        alert.setTimeout(Skin.splashWarningTime());
        // With a listener set, dismissing the alert, by timeout or by command, calls it, so the
        // previous page returns either way.
        alert.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d)
            {
                UrlManager.getInstance().backUrl();
            }
        });
        SubMIDletGroove.m_instanceStatic.setCurrentDisplayable(alert);
    }

    // 10 to 15 digits, with + ( ) - . and spaces allowed between them
    private static boolean isPhoneNumber(String phone)
    {
        int digits = 0;
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (Character.isDigit(c)) {
                digits++;
            } else if ("+()-. ".indexOf(c) < 0) {
                return false;
            }
        }
        // Example: "+1 (555) 010-0199" has 11 digits and passes; an empty string has none and
        // fails.
        return digits >= 10 && digits <= 15;
    }
}
