/*
 * Shows and hides form questions by page and by the answers they depend on, reading each
 * question's rules from the JSONObject stored as its view tag. setPageWiseVisibility walks the
 * form layout, shows the questions on the current page, hides the rest, and passes each dependent
 * question to changeVisibility. changeVisibility checks the listed dependency views under root(),
 * sets the question and its parent container to the requested or the opposite visibility, then
 * hands the view to a Presenter. Both methods rely on FormBuilder's static rootView and
 * currentPageNumber being set first.
 */
package com.jaltara.invitation.formbuilder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.jaltara.invitation.Settings;
import com.jaltara.invitation.queries.SelectQueries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * root, getValueFromView and isOnCurrentPage are package-private and not final, so a subclass can
 * run these same rules against another view tree.
 */
class OnVisibilityChange {


	private static final String TAG = "OnVisibilityChange";

	/**
	 * Changes the visibility of a view depending on the values of the views
	 * it depends on, then passes the view on to the presenter.
	 * 
	 * @param viewInitiated
	 *            - the view whose visibility depends on other views.
	 * @param viewVisibility
	 *            - value will be View.VISIBLE, or View.GONE.
	 */
	void changeVisibility(View viewInitiated, int viewVisibility) {

		Log.d(TAG, "in changeVisibility()");
		// Starts true, so a question whose dependency id list is empty keeps the requested
		// visibility.
		boolean viewStatus = true;
		String value;
		FormBuilder fB = new FormBuilder();
		String viewAttributes;
		String questionValue;
		try {

			if (viewInitiated != null) {
				JSONObject tagPagesObj = (JSONObject) viewInitiated.getTag();
				JSONObject attributesObj = tagPagesObj
						.optJSONObject("attributes");
				if (attributesObj != null
						&& attributesObj.has("dependent_on_viewid")) {
					int pageNum = tagPagesObj.optInt("page");
					if (isOnCurrentPage(pageNum)) {
						questionValue = attributesObj
								.optString("check_for_value");
						// Entries are not trimmed, so "Yes, No" yields " No". EditText values
						// match ignoring case, but RadioButton, RadioGroup and Spinner values must
						// match exactly through contains.
						String questionStringArr[] = questionValue.split(",");

						List<String> questionValueList = new ArrayList<String>();
						if (questionStringArr.length > 0) {
							Collections.addAll(questionValueList,
									questionStringArr);
						}

						// A VISIBLE request reads dependent_on_viewid and a GONE request reads
						// view_dependent_for_nonvisibility, so hiding can depend on different
						// views. A missing key gives an empty string, which means no ids.
						if (viewVisibility == View.VISIBLE) {
							viewAttributes = attributesObj
									.optString("dependent_on_viewid");
						} else {
							viewAttributes = attributesObj
									.optString("view_dependent_for_nonvisibility");
						}

						Log.d(TAG, "in Dependen ViewIds: " + viewAttributes);

						String questionIdsArr[] = null;// Dependent View's Ids.
						if (viewAttributes != null
								&& viewAttributes.length() > 0) {
							questionIdsArr = viewAttributes.split(",");
						}

						if (questionIdsArr != null) {
							for (String questionId : questionIdsArr) {

								int qId = fB.getValidInt(questionId);

								// A dependency view that is not found marks the result false but
								// does not stop the loop. An unmet condition stops it at the break
								// below.
								View childView = root().findViewById(qId);

								if (childView == null) {
									viewStatus = false;
									continue;
								}

								value = getValueFromView(childView);

								// A null value or a GONE dependency skips every branch and reaches
								// the unmet-dependency break.
								if (value != null
										&& childView.getVisibility() != View.GONE) {

									// Each branch either continues, meaning the dependency is met,
									// or falls out of the chain to the break. CheckBox and
									// RadioButton are Buttons, so their branches must come before
									// the Button branch.
									if (childView instanceof EditText) {
										// View 200 needs a value of at least 4 here and "Yes" in view 160.
										if (viewInitiated.getId() == 200) {

											RadioGroup r = (RadioGroup) root().findViewById(160);
											String seatNumber = getValueFromView(r);
											int age = fB.getValidInt(value);
											// For example, a value of "3" gives 3, so the result
											// is false even if view 160 reads "Yes". The continue
											// still lets later ids be checked.
											if (age < 4
													|| !seatNumber.equalsIgnoreCase("Yes")) {
												viewStatus = false;
											}
											continue;
										}

										boolean answerExistsInValueList = false;

										if (questionValueList.size() > 0) {
											for (String qValue : questionValueList) {
												if (value.equalsIgnoreCase(qValue)) {
													answerExistsInValueList = true;
													break;
												}
											}
										}

										// An empty EditText never meets its dependency, even if
										// check_for_value lists an empty entry.
										if (value.length() > 0
												&& answerExistsInValueList) {
											continue;
										}
									} else if (childView instanceof CheckBox) {
										// Any non-empty value other than "false", in any case,
										// meets a CheckBox dependency.
										if (value.length() > 0
												&& !value.equalsIgnoreCase("false")) {
											continue;
										}
									} else if (childView instanceof RadioButton) {
										// A listed but empty value marks the result false without
										// stopping the loop.
										if (questionValueList.contains(value)) {
											if (value.length() <= 0) {
												viewStatus = false;
											}
											continue;
										}
									} else if (childView instanceof Button) {
										// Any other Button counts as met once it has a non-null
										// value and is not GONE.
										continue;
									} else if (childView instanceof ImageView) {

										if (!value.equalsIgnoreCase("false")) {
											continue;
										}

									} else if (childView instanceof RadioGroup) {
										if (questionValueList.contains(value)
												&& value.length() > 0) {
											// For question 200, a matching group answer also needs
											// view 100 to read 4 or more.
											if (viewInitiated.getId() == 200) {
												EditText editText = (EditText) root().findViewById(100);

												String chkLength = getValueFromView(editText);
												int childLength = fB
														.getValidInt(chkLength);

												if (childLength < 4) {
													viewStatus = false;
												}
											}
											continue;
										}
									} else if (childView instanceof Spinner) {
										if (questionValueList.contains(value)) {
											continue;
										}
									} else {
										if (value.length() <= 0) {
											viewStatus = false;
										}
										continue;
									}
								}

								// An unmet dependency ends the check.
								viewStatus = false;
								break;
							}

							Log.d(TAG, "should view be Visible: " + viewStatus);
							// Based on QuestionValues, Update viewVisibility
							if (viewStatus == true) {

								// The parent container is set before the question itself, so both
								// end with the same visibility.
								changeParentViewVisibility(viewInitiated,
										(JSONObject) viewInitiated.getTag(), viewVisibility);
								viewInitiated.setVisibility(viewVisibility);

							} else {
								// A failed dependency inverts the request: VISIBLE becomes GONE
								// and GONE becomes VISIBLE.
								if (viewVisibility == View.VISIBLE) {
									viewVisibility = View.GONE;
								} else {
									viewVisibility = View.VISIBLE;
								}

								changeParentViewVisibility(viewInitiated,
										(JSONObject) viewInitiated.getTag(), viewVisibility);
								viewInitiated.setVisibility(viewVisibility);
							}
						}
					}
				}
			}

			// The Presenter receives the view on every call that gets this far, including null
			// views, views without dependency attributes and views off the current page.
			Presenter controller = new Presenter();
			controller.onClick(viewInitiated);

		} catch (Exception e) {

			// Any exception, such as a tag that is not a JSONObject, is printed and swallowed. If
			// it is thrown before the Presenter call, that call is skipped.
			e.printStackTrace();

		}
	}

	/**
	 * Used to change Parent Layout Visibility, so as to make views invisible as
	 * well as to make them take no space. Falls back to the view itself when
	 * no parent is found.
	 * 
	 * @param pageView
	 * @param questionObj
	 * @param visibility
	 */
	private void changeParentViewVisibility(View pageView,
			JSONObject questionObj, int visibility) {

		try {
			Log.d(TAG, "in changeParentViewVisibility()");

			FormBuilder fB = new FormBuilder();
			if (pageView != null) {
				// The parentid defaults to "-1". When no view has that id, the question view
				// itself is toggled instead.
				int parentId = fB.getValidInt(questionObj.optString("parentid",
						"-1"));

				View parent = root().findViewById(parentId);
				if (parent != null) {
					parent.setVisibility(visibility);
				} else {
					pageView.setVisibility(visibility);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * The form these rules read; SummaryOnVisibilityChange reads the summary's instead.
	 */
	View root() {
		return FormBuilder.rootView;
	}

	String getValueFromView(View view) {
		return new SaveAndReload().getValueFromView(view);
	}

	/**
	 * When this is false, changeVisibility leaves the visibility alone and only forwards the view
	 * to the Presenter.
	 */
	boolean isOnCurrentPage(int pageNum) {
		return pageNum == FormBuilder.currentPageNumber;
	}

	void setPageWiseVisibility(Context context) {

		FormBuilder fB;

		JSONObject questionObj;

		try {

			Log.d(TAG, "in setPageWiseVisibility()");
			fB = new FormBuilder();
			JSONArray layoutArray = fB.getLayoutJSONObject(context);
			// A null entry from optJSONObject would throw on optInt and end the whole pass in the
			// catch.
			for (int i = 0; i < layoutArray.length(); i++) {
				questionObj = layoutArray.optJSONObject(i);

				int viewId = questionObj.optInt("id", -1);

				View pageView = FormBuilder.rootView.findViewById(viewId);

				if (pageView != null) {
					int pageNumber = fB.getValidInt(questionObj.optInt("page",
							-1));

					// An off-page dependent question is hidden here first. Its changeVisibility
					// call then fails the page check, so it only reaches the Presenter.
					if (pageNumber != FormBuilder.currentPageNumber) {
						changeParentViewVisibility(pageView,
								(JSONObject) pageView.getTag(), View.GONE);

						JSONObject attributesObj = questionObj
								.optJSONObject("attributes");

						if (attributesObj != null && attributesObj
								.has("dependent_on_viewid") == true) {

							changeVisibility(pageView, View.GONE);

						}

					} else {

						Log.d(TAG, "view id is visible" + pageView.getId());
						changeParentViewVisibility(pageView,
								(JSONObject) pageView.getTag(), View.VISIBLE);

						// View 3001 also follows the PRESENTATION setting. "Yes", in any case,
						// shows its parent. Otherwise only the view itself is hidden, and the
						// parent stays as set above.
						if (pageView.getId() == 3001) {
							View addLinkView = FormBuilder.rootView
									.findViewById(3001);

							String setting = SelectQueries.getSetting(context, Settings.PRESENTATION);

							if (setting.equalsIgnoreCase("Yes")) {

								changeParentViewVisibility(addLinkView,
										(JSONObject) addLinkView.getTag(), View.VISIBLE);

							} else {
								addLinkView.setVisibility(View.GONE);
							}
						}
						JSONObject attributesObj = questionObj
								.optJSONObject("attributes");

						if (attributesObj != null && attributesObj
								.has("dependent_on_viewid") == true) {

							// The VISIBLE request can still be inverted to GONE if a dependency is
							// unmet.
							changeVisibility(pageView, View.VISIBLE);

						}
					}
				}
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

}
