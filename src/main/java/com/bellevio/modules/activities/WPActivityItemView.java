/*
 * Renders one timeline event as a row with an icon, an optional date header, a reminder time, a
 * message built from a template, and extra detail lines for care interactions and claims. In bind,
 * getMessage picks the template from messageMap, nested by task status or interaction type for
 * TASK and CARE_INTERACTION. buildMessage then fills <field> placeholders from the event's fields,
 * read by reflection, and from its filters, and setAttributesValue fills more from attributes;
 * bindEventIcon then picks a drawable. filters and attributes hold key#=#value pairs joined by
 * #$@. The fields message, icon and interactionType carry results between these steps, so their
 * order matters.
 */
package com.bellevio.modules.activities;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.Case;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPConstants;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@EViewGroup(R.layout.view_activity_item)
public class WPActivityItemView extends RelativeLayout {
	Events event = new Events();
	Case caseInfo = new Case();
	@ViewById(R.id.tvIcon)
	ImageView ivIcon;

	@ViewById(R.id.groupDate)
	TextView groupDate;

	@ViewById(R.id.tvText4)
	TextView tvEventDate;

	@ViewById(R.id.tvText5)
	TextView tvEventMessage;

	@ViewById(R.id.eventDetails)
	LinearLayout eventDetails;
	
	@ViewById(R.id.event)
	LinearLayout eventLayout;
	
	
	@ViewById
	ImageButton imgBtnNext;

	@ViewById(R.id.rloRightSection)
	RelativeLayout rightArrow;

	@ViewById(R.id.imgBtnPopupMenu)
	ImageButton btnContextMenu;

	/**
	 * Lower-case first letters that make the article "an" instead of "a"; y is not among them.
	 */
	private String[] vowels = { "a", "e", "i", "o", "u" };

	Long caseId;
	@Pref
	BelleVioPreferences_ preferences;

	protected JSONObject messageMap = new JSONObject();
	protected Map<String, List<String>> eventTopicCategoryMap = new HashMap<String, List<String>>();
	public static Map<String, Field> classFieldsMap = null;
	String message = null;
	/**
	 * Drawable name; buildMessage sets it from a TASK_TYPE filter, otherwise bindEventIcon derives
	 * it from the topic.
	 */
	private String icon;
	
	/**
	 * Set by getNestedMessage from the INTERACTION_TYPE filter and read later in bind to choose
	 * the detail rows.
	 */
	String interactionType;
	Context mContext;

	public WPActivityItemView(Context context) {
		super(context);

		mContext = context;

	}

	/**
	 * Adds detail rows with addView, so binding one instance twice would append them again; both
	 * adapters build a new view per getView call. Any exception is printed and leaves the row
	 * partly filled.
	 */
	public void bind(Events event, JSONObject messageMap,
			Map<String, List<String>> eventTopicCategoryMap) {
		try {
			this.event = event;
			this.messageMap = messageMap;
			this.eventTopicCategoryMap = eventTopicCategoryMap;
			message = getMessage(event);

			if (!StringUtils.isNoneBlank(message)) {
				System.out.println(event.eventTopic);
			}
			if (StringUtils.isNotBlank(event.groupDate)) {
				groupDate.setVisibility(View.VISIBLE);
				groupDate.setText(event.groupDate);
			} else {
				groupDate.setVisibility(View.GONE);
			}

			if (event.reminderDateTime != null && !event.reminderDateTime.isEmpty()) {
				tvEventDate.setText(DateUtils.getTime(event.reminderDateTime));
			}else {
				tvEventDate.setVisibility(View.GONE);
			}

			// A message is shown only for events that have a message channel, and leftover <...>
			// placeholders are stripped first. A null message throws here, and the catch then
			// skips the detail rows below.
			if (event.messageChannel != null && !event.messageChannel.isEmpty()) {
				if (message.contains("<") || message.contains(">"))
					message = removePlaceHolders(message);
				tvEventMessage.setVisibility(View.VISIBLE);
				tvEventMessage.setText(message);

			}else {
				tvEventMessage.setVisibility(View.GONE);
			}
			
			// interactionType is set only when getMessage went through getNestedMessage for this
			// topic. A CARE_INTERACTION whose type is not email, note or activity gets no detail
			// rows.
			if(event.eventTopic.equals("CARE_INTERACTION")) {
				if("email".equalsIgnoreCase(interactionType)) {
					String subject = "Email Subject: " + getAttributeValues("emailSubject", event.attributes);
					TextView tv = new TextView(mContext);
					tv.setVisibility(View.VISIBLE);
					tv.setText(subject);
					String emailBody = "Email Body: " +  getAttributeValues("emailBody", event.attributes);
					TextView tv1 = new TextView(mContext);
					tv1.setVisibility(View.VISIBLE);
					tv1.setText(emailBody);
					eventDetails.setVisibility(View.VISIBLE);
					eventLayout.addView(tv);
					eventLayout.addView(tv1);
					
				}else if("note".equalsIgnoreCase(interactionType)) {
					String noteDescription = getAttributeValues("noteDescription", event.attributes);
					TextView tv = new TextView(mContext);
					tv.setVisibility(View.VISIBLE);
					tv.setText(noteDescription);
					eventDetails.setVisibility(View.VISIBLE);
					eventLayout.addView(tv);
				}else if("activity".equalsIgnoreCase(interactionType)) {
					String logDescription = getAttributeValues("logDescription", event.attributes);
					TextView tv = new TextView(mContext);
					tv.setVisibility(View.VISIBLE);
					tv.setText(logDescription);
					eventDetails.setVisibility(View.VISIBLE);
					eventLayout.addView(tv);
				}
			}else if(event.eventTopic.equalsIgnoreCase("CLAIM")) {
				String Provider = "Provider: " + getAttributeValues("billingProvider", event.attributes);
				TextView tv = new TextView(mContext);
				tv.setVisibility(View.VISIBLE);
				tv.setText(Provider);
				String Status = "Status: " + getAttributeValues("dispositionStatus", event.attributes);
				TextView tv1 = new TextView(mContext);
				tv1.setVisibility(View.VISIBLE);
				tv1.setText(Status);
				String ClaimId = "Claim Id: " + getAttributeValues("claimId", event.attributes);
				TextView tv2 = new TextView(mContext);
				tv2.setVisibility(View.VISIBLE);
				tv2.setText(ClaimId);
				eventDetails.setVisibility(View.VISIBLE);
				eventLayout.addView(tv);
				eventLayout.addView(tv2);
				eventLayout.addView(tv1);
		
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * For TASK and CARE_INTERACTION the template comes from a nested object chosen by a filter.
	 * For other topics, messageMap must hold a string under the topic name; otherwise the
	 * exception is printed and the field's earlier value is returned.
	 */
	private String getMessage(Events event) {
		try {
			if (event.eventTopic.equalsIgnoreCase("ASSESSMENT"))
				System.out.print(event.eventTopic);
			if (event.eventTopic.equalsIgnoreCase("TASK")
					|| event.eventTopic.equalsIgnoreCase("CARE_INTERACTION"))
				message = getNestedMessage();
			else
				message = messageMap.getString(event.eventTopic);

			message = buildMessage(message, event);

			bindEventIcon();

			if (event.eventTopic.equalsIgnoreCase("ENCOUNTER")
					|| event.eventTopic.equalsIgnoreCase("ORDER")) {
				rightArrow.setVisibility(View.VISIBLE);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * bind Event ICon
	 */
	private void bindEventIcon() {
		
		// Falls back to the topic name, so topic CLAIM gives claim_activity. An icon already
		// chosen from a TASK_TYPE filter is kept.
		if (StringUtils.isEmpty(icon)) {
			 
			icon = event.eventTopic.toLowerCase() + "_activity";
		}
		
		int resID = this.mContext.getResources().getIdentifier(icon,
				"drawable", this.mContext.getPackageName());
		if (resID == 0) {
			resID = this.mContext.getResources().getIdentifier("task_activity",
					"drawable", this.mContext.getPackageName());

		}

		ivIcon.setImageResource(resID);
	}

	/**
	 * For TASK, the pair TASK_STATUS#=#OPEN selects key TASK_OPEN in messageMap's TASK object. For
	 * CARE_INTERACTION, INTERACTION_TYPE#=#email selects key email and sets interactionType to
	 * email. The last matching pair wins, and a missing key is caught here.
	 */
	private String getNestedMessage() {
		String[] filters = event.filters.split("#\\$@");
		try {

			if (event.eventTopic.equalsIgnoreCase("TASK")) {
			for (String filter : filters) {
				if (filter.contains("TASK_STATUS")) {
					message = messageMap.getJSONObject("TASK").getString(
							"TASK_" + filter.split("#=#")[1]);
				}
			}}
			else 
			if (event.eventTopic.equalsIgnoreCase("CARE_INTERACTION")) {
				for (String filter : filters) {
					if (filter.contains("INTERACTION_TYPE")) {
						message = messageMap.getJSONObject("CARE_INTERACTION").getString(
								filter.split("#=#")[1]);
						interactionType = filter.split("#=#")[1];
					}
				}}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return message;
	}

	/**
	 * Loops over every Events field name from getFieldCollectionInfo in HashMap order. A topic
	 * missing from messageMap turns the result into null. Any exception is swallowed, and the
	 * message as substituted so far is returned.
	 */
	private String buildMessage(String message, Events event)
			throws IllegalArgumentException, IllegalAccessException {
		String[] filters;
		try {
			Map<String, String> fieldsDatatypeMap = getFieldCollectionInfo("Events");
			String value = null;
			for (String field : fieldsDatatypeMap.keySet()) {
				Object valueObj = getObjectFieldValue(event, field);
				value = null;
				if (valueObj != null)
					value = valueObj.toString();
				if (messageMap.has(event.eventTopic)) {

					// For these topics, filters pairs fill placeholders directly: TASK_TYPE#=#Call
					// turns <TASK_TYPE> into Call and sets icon to call_activity.
					if ((event.eventTopic.equals("TASK")
							|| event.eventTopic.equals("CLAIM")
							|| event.eventTopic.equals("ORDER")
							|| event.eventTopic
									.equals("PLAN_ENROLLMENT")
							|| event.eventTopic
							.contains("CAMPAIGN_GOAL")
							|| event.eventTopic
							.equals("APPOINTMENT"))
							&& field.equals("filters")) {


						// An empty or "null" filters value still gets <goalName> and
						// <campaignName> replaced by unknown. A null value becomes an empty
						// string, so the split yields one empty pair.
						if (value == null || StringUtils.isEmpty(value) || value.equals("null")) {
							message = message.replaceAll("<goalName>","unknown");
							message = message.replaceAll("<campaignName>","unknown");
							if (value == null)
								value = "";
						}
							
						filters = value.split("#\\$@");

						for (String filter : filters) {
							if (StringUtils.isNotBlank(filter) && filter.contains("#=#") && filter.split("#=#").length>1) {
								message = message.replace(
										"<" + filter.split("#=#")[0] + ">",
										filter.split("#=#")[1]);

								if (filter.contains("TASK_TYPE"))
									icon = filter.split("#=#")[1]
											.toLowerCase() + "_activity";
							}
							else {
								// A pair with a key but no value, such as goalName#=#, removes "
								// for <goalName>" and rewrites " a <goalName>" to " an";
								// replaceAll reads these patterns as regular expressions.
								if(message.contains("for") && filter.contains("#=#"))
									message = message.replaceAll(
											" for <" + filter.split("#=#")[0] + ">", "");
								if(message.contains(" a ") && filter.contains("#=#"))
									message = message.replaceAll(
											" a <" + filter.split("#=#")[0] + ">", " an");
							}
						
						}
					} else
					if (event.eventTopic.equals("CARE_INTERACTION")
							&& field.equals("filters")) {
						filters = value.split("#\\$@");
						for (String filter : filters) {

							if (filter.contains("INTERACTION_TYPE")) {
								// The article follows the interaction type's first letter, so
								// email gives an and note gives a. Every pair then fills its <key>
								// with the lower-cased value.
								if (Arrays.asList(vowels).contains(String.valueOf(
										filter.toLowerCase().split("#=#")[1]
												.charAt(0)))) {
									message = message.replaceAll("<a&an>",
											"an");
								} else
									message = message.replaceAll("<a&an>", "a");
							}
							message = message.replace("<"
									+ filter.split("#=#")[0] + ">",
									filter.split("#=#")[1].toLowerCase());
						}

					}

					// A generic pass: any <fieldName> still in the template takes that field's
					// value, and an absent, empty or "null" value removes the placeholder instead.
					if (message.contains("<" + field + ">")) {
						// filters is shown in readable form, so a#=#1#$@b#=#2 becomes "a = 1 , b =
						// 2".
						if (value != null && !value.equals("null") && StringUtils.isNotBlank(value)) {
							// replaces placeholder fields with values
							if (field.equals("filters"))
								value = value.replaceAll("#=#", " = ")
										.replaceAll("#\\$@", " , ");
							
							

							// For messageChannel and eventType, the article follows the value's
							// first letter, so SMS gives a. replaceAll rewrites every <a&an>, so
							// whichever of the two fields the loop reaches first decides the
							// article.
							message = message.replace("<" + field + ">", value);

							// choose the article "a" or "an" for the value
							if (field.equals("messageChannel")
									|| field.equals("eventType")) {

								if (field.equals("messageChannel")
										&& (value == null || value
												.equals("null"))) {

									value = getObjectFieldValue(event,
											"eventType");
									if (Arrays.asList(vowels).contains(String.valueOf(
											value.toLowerCase().charAt(0))))
										message = message.replaceAll("<a&an>",
												"an");
									else
										message = message.replaceAll("<a&an>",
												"a");
								} else {

									if (Arrays.asList(vowels).contains(String.valueOf(
											value.toLowerCase().charAt(0))))
										message = message.replaceAll("<a&an>",
												"an");
									else
										message = message.replaceAll("<a&an>",
												"a");
								}
							}
						} else {
							if(event.eventTopic.contains("CAMPAIGN_GOAL") && field.equals("messageChannel")  ) {
								message = message.replaceAll("<a&an> <messageChannel>", " a message ");
							}
							// If the template contains via anywhere, only the " via <field>" form
							// is removed, and a bare <field> is left for removePlaceHolders in
							// bind. Otherwise filters drops "(<filters>)" and other fields drop
							// just the placeholder.
							if (message.contains("via")) {
									message = message.replaceAll(" via <" + field + ">",
											"");
							} 
							 else if(field.equals("filters")) {
								message = message.replace("(<"+ field + ">)","");
							}
							else {
								message = message.replace("<" + field + ">", "");
							}

						}

					}

				} else
					message = null;
			}
			
			message = setAttributesValue(message);
			
			
		} catch (Exception e) {
		}

		return message;

	}

	/**
	 * Each pair whose text contains one of the listed keys fills <key> with its value. Matching is
	 * by substring over the whole pair. A null attributes string, or a matched pair without a
	 * value, throws to buildMessage's catch, which returns the message from before this step.
	 */
	private String setAttributesValue(String message) {
		// append attribute values to template message
		String[] attributes = event.attributes.split("#\\$@");
		if (attributes.length > 0) {
			for (String attr : attributes) {
				// startTime becomes the DateUtils date string plus " at " plus the time. If that
				// text contains null, the " scheduled on  <startTime>" phrase (two spaces) is
				// removed instead.
				if (attr.contains("startTime")) {
					String datetimeStr = attr.split("#=#")[1];
					datetimeStr = DateUtils.getMMMddyyyyDateString(
							datetimeStr, true)
							+ " at " + DateUtils.getTime(datetimeStr);
					if (datetimeStr.contains("null")) {
						message = message.replace(" scheduled on  <"
								+ attr.split("#=#")[0] + ">", "");

					} else
						message = message.replace(
								"<" + attr.split("#=#")[0] + ">", datetimeStr);

				}
				if (attr.contains("campaignName"))
					message = message.replace("<" + attr.split("#=#")[0] + ">",
							attr.split("#=#")[1]);
				if (attr.contains("assessmentName"))
					message = message.replace("<" + attr.split("#=#")[0] + ">",
							attr.split("#=#")[1]);
				if (attr.contains("performerName"))
					message = message.replace("<" + attr.split("#=#")[0] + ">",
							attr.split("#=#")[1]);
				if (attr.contains("eventMetric"))
					message = message.replace("<" + attr.split("#=#")[0] + ">",
							attr.split("#=#")[1]);
				if (attr.contains("goalName"))
					message = message.replace("<" + attr.split("#=#")[0] + ">",
							attr.split("#=#")[1]);
				if (attr.contains("specialistName"))
					message = message.replace("<" + attr.split("#=#")[0] + ">",
							attr.split("#=#")[1]);

				if (attr.indexOf("createdBy") != -1) {
					if (attr.split("#=#")[1] == null
							|| attr.split("#=#")[1].equals("null"))
						message = message.replace("by <" + attr.split("#=#")[0]
								+ ">", "");
					else
						message = message.replace(
								"<" + attr.split("#=#")[0] + ">",
								attr.split("#=#")[1]);

				}

				if (attr.indexOf("activityType") != -1) {
					if (attr.split("#=#")[1].toLowerCase().equals(
							"Log A Call".toLowerCase()))
						message = message.replace("<" + attr.split("#=#")[0]
								+ ">", " a call ");
					else if (attr.split("#=#")[1].toLowerCase().equals(
							"Log An Email".toLowerCase()))
						message = message.replace("<" + attr.split("#=#")[0]
								+ ">", " an email ");
					else if (attr.split("#=#")[1].toLowerCase().equals(
							"Log A Meeting".toLowerCase()))
						message = message.replace("<" + attr.split("#=#")[0]
								+ ">", " a meeting ");
				}

			}
		}	
			
		return message;
	}

	/**
	 * Collects the declared fields of the named class and each superclass, skipping the listed
	 * names, makes each one accessible, and maps each name to its simple type name or to Enum; for
	 * Events, memberId gives Long. It also rebuilds the static classFieldsMap. An unknown class
	 * gives an empty map.
	 */
	public static Map<String, String> getFieldCollectionInfo(String name)
			throws IllegalArgumentException, IllegalAccessException {
		String[] excludedFields = { "jdoDetachedState", "jdoFieldFlags",
				"jdoFieldNames", "jdoFieldTypes", "jdoFlags",
				"jdoInheritedFieldCount", "jdoPersistenceCapableSuperclass",
				"jdoStateManager", "serialVersionUID" ,"key" };
		Map<String, String> nameDataTypeMap = new HashMap<String, String>();

		try {
			Class<?> classObj = findClassByName(name);
			if (classObj != null) {
				Field[] fields = classObj.getDeclaredFields();
				Class<?> superClass = classObj.getSuperclass();
				while (superClass != null) {
					fields = (Field[]) ArrayUtils.addAll(fields,
							superClass.getDeclaredFields());
					superClass = superClass.getSuperclass();
				}

				classFieldsMap = new HashMap<String, Field>();
				for (Field field : fields) {
					if (!(ArrayUtils.contains(excludedFields, field.getName()))) {
						classFieldsMap.put(field.getName(), field);
						field.setAccessible(true);
						if (field.getType().isEnum()) {
							nameDataTypeMap.put(field.getName(), "Enum");
						} else
							nameDataTypeMap.put(field.getName(), field
									.getType().getSimpleName());

					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nameDataTypeMap;

	}

	/**
	 * Tries each prefix in WPConstants.packages in order and returns the first class that loads;
	 * each miss prints a stack trace, and null means no prefix matched.
	 */
	public static Class<?> findClassByName(String className) {
		for (int i = 0; i < WPConstants.packages.length; i++) {
			try {
				return Class.forName((WPConstants.packages[i]) + "."
						+ className);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Walks up from the object's class to the first declared field with that name and returns null
	 * if none has it. The cast to V is unchecked, so the caller's type must match the field's
	 * type.
	 */
	public static <V> V getObjectFieldValue(Object object, String fieldName) {
		Class<?> clazz = object.getClass();
		while (clazz != null) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
				return (V) field.get(object);
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}

	/**
	 * Strips every <...>, including <a&an>, then trims and collapses spaces, so "Sent <a&an>
	 * <messageChannel> reminder" becomes "Sent reminder". The goal fix checks the original text,
	 * which still holds <goalName>.
	 */
	private String removePlaceHolders(String message) {
		String cleanMessage = message.replaceAll("\\<.*?\\>", "").trim()
				.replaceAll(" +", " ");
		if (cleanMessage.contains("scheduled on"))
			cleanMessage = cleanMessage.replaceAll("for scheduled on", "")
					.replaceAll("a appointment", " an appointment");
		if (cleanMessage.contains("goal") && message.contains("<goalName>"))
			cleanMessage = cleanMessage.replaceAll(" goal"," an unknown goal").replaceAll("the campaign", " an unknown campaign");
		

		return cleanMessage;

	}
	
	
	
	
	private String getAttributeValues(String attribute,String attributes) {
		String value = null;
		String[] attrs = attributes.split("#\\$@");
		if (attrs.length > 0) {
			for (String attr : attrs) {
				if (attr.contains(attribute)) 
				value = attr.split("#=#")[1];

				}
			}
		return value;
	}
	
	

}
