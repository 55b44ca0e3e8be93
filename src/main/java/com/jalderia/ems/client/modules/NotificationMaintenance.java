/*
 * Console utility that drives notification actions on the EMS server: sending a test e-mail,
 * registering or unregistering this instance, and sending a test event. getArguments builds the
 * options from the NotificationOption constants plus three mail-only options. execute first runs
 * evaluateParameters, which turns present arguments into the flag and text fields, then performs
 * the selected actions. They run in a fixed order (mail, unregister, register, event) whatever
 * order they were given in, and each prints the error code, value and message of the result it
 * gets back.
 */
package com.jalderia.ems.client.modules;

import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.ems.client.args4modules.ArgumentRequirement;
import com.jalderia.ems.client.args4modules.ArgumentType;
import com.jalderia.ems.client.consolecore.AbstractConsoleModule;
import com.jalderia.erfsa.notification.NotificationMgr;
import com.jalderia.erfsa.serializables.notification.NotificationResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.lang.StringUtils;

/**
 * This class is utility to test derdack send event functionality
 *
 */
public class NotificationMaintenance extends AbstractConsoleModule {

	/**
	 * Short names of the mail-only options; evaluateParameters matches every argument by short
	 * name, not long name.
	 */
	private static final String MAIL_MESSAGE_SHORT = "-mm";
	private static final String MAIL_SUBJECT_SHORT = "-ms";
	private static final String MAIL_MESSAGE_FILE_SHORT = "-mmf";

	/**
	 * Each constant carries the short name, long name, help text, value type and requirement that
	 * getArguments turns into an Argument. Its short name is what evaluateParameters matches
	 * against. REGISTER and UNREGISTER are BOOLEAN, so their presence alone sets the flag.
	 */
	public enum NotificationOption {
		SEND_MAIL("-m", "--sendMail", "Send email from EMS-Server to recipient.", ArgumentType.STRING, ArgumentRequirement.OPTIONAL),
		REGISTER("-r", "--register", "Register the instance on Derdack.", ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL),
		UNREGISTER("-u", "--unregister", "Unregister the instance from Derdack.", ArgumentType.BOOLEAN, ArgumentRequirement.OPTIONAL),
		SEND_EVENT("-e", "--event", "Send an event to Derdack.", ArgumentType.STRING, ArgumentRequirement.OPTIONAL);

		private String shortName;
		private String longName;
		private String description;
		private ArgumentType argType;
		private ArgumentRequirement argReq;

		NotificationOption(String shortName, String longName, String description, ArgumentType argType, ArgumentRequirement argReq) {
			this.shortName = shortName;
			this.longName = longName;
			this.description = description;
			this.argType = argType;
			this.argReq = argReq;
		}

		public String getShortName() {
			return shortName;
		}

		public String getLongName() {
			return longName;
		}

		public String getDescription() {
			return description;
		}

		public ArgumentType getArgType() {
			return argType;
		}

		public ArgumentRequirement getArgReq() {
			return argReq;
		}
	}

	/**
	 * Set only by evaluateParameters; the four flags decide which actions execute performs.
	 */
	private boolean sendMail = false;
	private boolean register = false;
	private boolean unregister = false;
	private boolean sendEvent = false;
	private String recipients = null;
	private String mailSubject = null;
	private String mailMessage = null;
	private String eventData = null;


	@Override
	protected void getArguments(Collection<Argument> args) {
		for (NotificationOption option : NotificationOption.values()) {
			args.add(new Argument(option.getShortName(), option.getLongName(), option.getDescription(), option.getArgType(), option.getArgReq()));
		}

		args.add(new Argument(MAIL_SUBJECT_SHORT, "--mail-subject", "For sendMail: Optional subject of e-mail.", ArgumentType.STRING, ArgumentRequirement.OPTIONAL));
		args.add(new Argument(MAIL_MESSAGE_SHORT, "--mail-message", "For sendMail: Optional message of e-mail.", ArgumentType.STRING, ArgumentRequirement.OPTIONAL));
		args.add(new Argument(MAIL_MESSAGE_FILE_SHORT, "--mail-message-file", "For sendMail: Optional filename for message of e-mail.", ArgumentType.STRING, ArgumentRequirement.OPTIONAL));
	}

	private void evaluateParameters(Collection<Argument> args) {
		for (Argument argument : args) {
			// Logs every argument, absent ones included, before the presence check.
			printVerboseLn("checking argument " + argument.getNameShort() + " " + argument.getValue());
			if (!argument.isPresent()) {
				printVerboseLn("--> Argument " + argument.getNameLong() + " not provided");
				continue;
			}

			if (NotificationOption.SEND_MAIL.getShortName().equals(argument.getNameShort())) {
				recipients = argument.getValue();

				// A blank recipient string leaves sendMail false, so no mail action runs.
				sendMail = !StringUtils.isBlank(recipients);
				if (sendMail) {
					getOutStream().println("ACTION: sendMail to " + recipients);
				} else {
					getOutStream().println("Cannot send mail to emtpy recipient(s).");
				}
			}
			else if (MAIL_SUBJECT_SHORT.equals(argument.getNameShort())) {
				mailSubject = argument.getValue();
				getOutStream().println("INFO: using specified subject.");
			}
			else if (MAIL_MESSAGE_SHORT.equals(argument.getNameShort())) {
				// If both -mm and -mmf are present, whichever comes later in the argument
				// collection supplies mailMessage.
				mailMessage = argument.getValue();
				getOutStream().println("INFO: using specified message.");
			}
			else if(MAIL_MESSAGE_FILE_SHORT.equals(argument.getNameShort())) {
				String filename = argument.getValue();
				if(StringUtils.isBlank(filename)) {
					getOutStream().println("ERROR: filename is empty.");
					// A blank file name stops evaluation altogether, so arguments after it in the
					// collection are never applied; a missing or unreadable file only skips this
					// one argument.
					return;
				}
				getOutStream().println("INFO: loading message from file: " + filename);
				File file = new File(filename);
				if (!file.exists()) {
					getOutStream().println("ERROR: file does not exist.");
					continue;
				}

				if (!file.canRead()) {
					getOutStream().println("ERROR: cannot read file.");
					continue;
				}
				
				try {
					Scanner s = new Scanner(file);
					// With the end-of-input delimiter the first token spans the whole file; an
					// empty file has no token and yields an empty message.
					s.useDelimiter("\\Z"); // read the whole file as one token
					mailMessage = s.hasNext() ? s.next() : "";
					s.close();

					if(StringUtils.isNotBlank(mailMessage)) {
						getOutStream().println("INFO: message loaded from file: " + mailMessage.length());
					} else {
						getOutStream().println("WARN: loaded message from file is empty.");
					}

				} catch (FileNotFoundException e) {
					// mailMessage then keeps any value set earlier.
					getErrStream().println("ERROR: file not found: " + e.getMessage());
				}
			}
			else if (NotificationOption.REGISTER.getShortName().equals(argument.getNameShort())) {
				register = true;

				getOutStream().println("ACTION: register on derdack");
			}
			else if (NotificationOption.UNREGISTER.getShortName().equals(argument.getNameShort())) {
				unregister = true;

				getOutStream().println("ACTION: unregister from derdack");
			}
			else if (NotificationOption.SEND_EVENT.getShortName().equals(argument.getNameShort())) {
				// Blank event data leaves sendEvent false, so no event is sent.
				eventData = argument.getValue();

				sendEvent = !StringUtils.isBlank(eventData);
				if (sendEvent) {
					getOutStream().println("ACTION: send event '" + eventData + "' to derdack");
				} else {
					getOutStream().println("Cannot send event without data.");
				}

			}
		}
	}

	@Override
	protected void execute(Collection<Argument> args) throws IllegalArgumentException {
		evaluateParameters(args);

		getOutStream().println("Start processing...");
		getOutStream().println();

		// Names the action in progress for the failure message; an exception in any action skips
		// every action after it.
		String command = "Init";
		try {
			if (sendMail) {
				List<String> recipientList = new ArrayList<String>();

				command = "send mail";
				if (StringUtils.isBlank(recipients)) {
					getOutStream().println("Recipient list is empty!");
				} else {
					// Example: "a@x, ,b@y" splits into "a@x", " " and "b@y"; the blank middle
					// token is skipped, and the rest are trimmed and joined as "a@x,b@y".
					String[] split = StringUtils.split(recipients, ",");
					for (String address : split) {
						if (StringUtils.isNotBlank(address)) {
							String recipient = StringUtils.trim(address);
							getOutStream().format("Found recipient: %s%n", recipient);
							recipientList.add(recipient);
						} else {
							getOutStream().println("Skipping empty recipient email address.");
						}
					}

					String joinedRecipients = StringUtils.join(recipientList, ',');

					// A blank subject or message falls back to a fixed test text, so the call
					// below gets all three parameters.
					if (StringUtils.isBlank(mailSubject)) {
						mailSubject = "NotificationUtils TestMail.";
					}

					if(StringUtils.isBlank(mailMessage)) {
						mailMessage = "Testmessage from NotificationUtils.";
					}

					Map<String, String> parameters = new HashMap<String, String>();
					getOutStream().format("Put recipients to map: %s%n", joinedRecipients);
					parameters.put("recipients", joinedRecipients);

					getOutStream().format("Put subject to map: %s%n", mailSubject);
					parameters.put("subject", mailSubject);

					getOutStream().format("Put message to map: %s%n", mailMessage);
					parameters.put("message", mailMessage);

					// One call sends to all recipients at once, passing them as the comma-joined
					// string.
					NotificationResult mailResult = getEmsServer().performNotificationAction(NotificationMgr.NotificationAction.SEND_MAIL, parameters);

					getOutStream().format("Unregister ErrorCode: %s%n", mailResult.getErrorCode());
					getOutStream().format("Unregister Value    : %s%n", mailResult.getValue());
					getOutStream().format("Unregister Message  : %s%n", mailResult.getMessage());
				}
			}

			if (unregister) {
				command = "unregister";
				// Unregister and register pass an empty parameter map.
				NotificationResult unregisterInfo = getEmsServer().performNotificationAction(NotificationMgr.NotificationAction.DERDACK_UNREGISTER, new HashMap<String, String>());
				getOutStream().format("Unregister ErrorCode: %s%n", unregisterInfo.getErrorCode());
				getOutStream().format("Unregister Value    : %s%n", unregisterInfo.getValue());
				getOutStream().format("Unregister Message  : %s%n", unregisterInfo.getMessage());
			}

			// Runs after unregister when both flags are set, so the two together re-register in
			// one run.
			if (register) {
				command = "register";
				NotificationResult registerInfo = getEmsServer().performNotificationAction(NotificationMgr.NotificationAction.DERDACK_REGISTER, new HashMap<String, String>());
				getOutStream().format("Register ErrorCode: %s%n", registerInfo.getErrorCode());
				getOutStream().format("Register Value    : %s%n", registerInfo.getValue());
				getOutStream().format("Register Message  : %s%n", registerInfo.getMessage());
			}

			if (sendEvent) {
				command = "send event";

				// Every field is fixed except DETAILS, which carries the --event text.
				Map<String, String> eventParams = new HashMap<String, String>();
				eventParams.put("ERFID", "No-ERF");
				eventParams.put("ERFTITLE", "Event from NotificationUtils");
				eventParams.put("SUBJECT", "Event from NotificationUtils");
				eventParams.put("REQUESTOR", "not specified");
				eventParams.put("RULE_TYPE", "TESTING");
				eventParams.put("RULE_CASE", "CONSOLE_CLIENT");
				eventParams.put("DETAILS", eventData);

				NotificationResult eventInfo = getEmsServer().performNotificationAction(NotificationMgr.NotificationAction.DERDACK_SEND_EVENT, eventParams);
				getOutStream().format("Event ErrorCode: %s%n", eventInfo.getErrorCode());
				getOutStream().format("Event Value    : %s%n", eventInfo.getValue());
				getOutStream().format("Event Message  : %s%n", eventInfo.getMessage());
			}
		} catch (RemoteException e) {
			getOutStream().format("Failed remote call %s.%n", command);
			e.printStackTrace(getOutStream());
		} catch (Exception e) {
			getOutStream().format("Failed to complete %s.%n", command);
			e.printStackTrace(getOutStream());
		}

		getOutStream().println();
		getOutStream().println("finished.");
		getOutStream().println();
	}
}
