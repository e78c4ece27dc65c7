/*
 * Turns a JMS message into a JSON object for message factories; a wrong message kind and JMS or
 * JSON errors all surface as the one creation exception.
 */
package net.dratebex.aranea.core.messages.json;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import net.dratebex.aranea.core.messages.AraneaMessageCreationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class exports methods to deserialize json messages.
 *
 */
public class JSONDeserializer {
    protected JSONObject parseMessage(Message jmsMessage) throws AraneaMessageCreationException {
        // Only text messages are accepted; any other kind is rejected before the cast below,
        // naming its class.
        if (!(jmsMessage instanceof TextMessage)) {
            throw new AraneaMessageCreationException("The json message is not a text message but a "
                    + jmsMessage.getClass());
        }
        try {
            TextMessage textMessage = (TextMessage) jmsMessage;
            String content = textMessage.getText();
            return new JSONObject(content);
        } catch (JMSException e) {
            throw new AraneaMessageCreationException(e);
        } catch (JSONException e) {
            throw new AraneaMessageCreationException(e);
        }
    }

}
