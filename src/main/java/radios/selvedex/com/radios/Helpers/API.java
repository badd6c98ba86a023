/*
 * Static helpers that POST form parameters to endpoints under BASE_URL through the appbase http
 * builder. They parse the JSON responses into Radio or Category objects and pass the results to
 * caller callbacks. Every request goes through post, which sets an Accept-Charset header and sends
 * setup exceptions to the error callback. In the list endpoints, a missing array yields an empty
 * list, and a parse failure ends the loop and delivers the items parsed so far. The error
 * callbacks only read the status, so the caller's callback is not invoked on failure.
 */
package radios.selvedex.com.radios.Helpers;

import android.content.Context;

import com.torrarel.appbase.Request.HttpHeaders;
import com.torrarel.appbase.Request.HttpParameters;
import com.torrarel.appbase.Request.HttpResponse;
import com.torrarel.appbase.Request.http;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import radios.selvedex.com.radios.Classes.Category;
import radios.selvedex.com.radios.Classes.Radio;

public class API {

	/**
	 * Each endpoint name is appended directly, so this value must end with a slash.
	 */
	public static String BASE_URL = "https://songs.example/api-music/";

	/**
	 * An exception while building or starting the request is routed to the error callback with a
	 * status 0 response.
	 */
	private static void post(Context ctx, String controller, HttpParameters parameters, ParamAction<HttpResponse> success, ParamAction<HttpResponse> error) {
		try {

			HttpHeaders headers = new HttpHeaders();
			headers.set("Accept-Charset", "utf-8");

			http.post(BASE_URL + controller)
					.setHeaders(headers)
					.setParameters(parameters)
					.onSuccess(success)
					.onError(error)
					.Run();
		} catch (Exception e) {
			error.Do(new HttpResponse(BASE_URL + controller, e.getMessage(), 0, new HttpHeaders()));
		}
	}

	/**
	 * The callback runs only when the body parses as a JSON object and Radio builds from it; in
	 * any other case it is not called.
	 */
	public static void getSong(final Context ctx, String id, final ParamAction<Radio> station) {
		HttpParameters parameters = new HttpParameters();
		parameters.set("id", id);

		post(ctx, "song", parameters, new ParamAction<HttpResponse>() {
			@Override
			public void Do(HttpResponse value) {
				JSONObject json = value.getJson();
				if (json != null) {
					try {
						Radio r = new Radio(ctx, json);
						station.Do(r);
					} catch (JSONException e) {}
				}
			}
		}, new ParamAction<HttpResponse>() {
			@Override
			public void Do(HttpResponse value) {

			}
		});
	}

	/**
	 * skip is the paging offset, the number of items the caller already holds.
	 */
	public static void getSongs(final Context ctx, final ParamAction<ArrayList<Radio>> radios, int skip) {
		HttpParameters parameters = new HttpParameters();
		parameters.set("skip", skip);

		post(ctx, "songs", parameters, new ParamAction<HttpResponse>() {
			@Override
			public void Do(HttpResponse value) {
				final ArrayList<Radio> rads = new ArrayList<>();
				try {
					JSONArray rs = value.getArray();
					// The null check sits in the loop condition, so a body without an array gives
					// zero iterations and an empty list.
					for (int i = 0; rs != null && i < rs.length(); i++) {
						JSONObject r = rs.getJSONObject(i);
						Radio ra = new Radio(ctx, r);
						rads.add(ra);
					}

				} catch (JSONException e) {}

				// This runs even after a JSONException, so the caller receives whatever was parsed
				// before the bad entry.
				radios.Do(rads);
			}
		}, new ParamAction<HttpResponse>() {
			@Override
			public void Do(HttpResponse value) {
				// The status is read but nothing is reported, so the caller's callback does not
				// run on an HTTP error.
				value.Status();
			}
		});
	}

	/**
	 * The search text is sent as given; the result is parsed the same way as the songs list.
	 */
	public static void searchSongs(final Context ctx, String text, final ParamAction<ArrayList<Radio>> radios) {
		HttpParameters parameters = new HttpParameters();
		parameters.set("text", text);

		post(ctx, "search", parameters, new ParamAction<HttpResponse>() {
			@Override
			public void Do(HttpResponse value) {
				final ArrayList<Radio> rads = new ArrayList<>();
				try {
					JSONArray rs = value.getArray();
					for (int i = 0; rs != null && i < rs.length(); i++) {
						JSONObject r = rs.getJSONObject(i);
						Radio ra = new Radio(ctx, r);
						rads.add(ra);
					}

				} catch (JSONException e) {}

				radios.Do(rads);
			}
		}, new ParamAction<HttpResponse>() {
			@Override
			public void Do(HttpResponse value) {
				value.Status();
			}
		});
	}

	public static void getCategories(final Context ctx, String type, final ParamAction<ArrayList<Category>> cats) {
		HttpParameters parameters = new HttpParameters();
		parameters.set("type", type);

		post(ctx, "categories", parameters, new ParamAction<HttpResponse>() {
			@Override
			public void Do(HttpResponse value) {
				JSONArray array = value.getArray();
				ArrayList<Category> categories = new ArrayList<>();
				if (array != null) {
					try {
						for (int i = 0; i < array.length(); i++) {
							JSONObject cat = array.getJSONObject(i);
							Category c = new Category(ctx, cat);
							categories.add(c);
						}
					} catch (JSONException e) {}
				}

				// Sorted by ShowName with String.compareTo, so uppercase names come before
				// lowercase ones.
				Collections.sort(categories, new Comparator<Category>() {
					@Override
					public int compare(Category c1, Category c2) {
						return c1.ShowName().compareTo(c2.ShowName());
					}
				});

				cats.Do(categories);
			}
		}, new ParamAction<HttpResponse>() {
			@Override
			public void Do(HttpResponse value) {
				value.Status();
			}
		});
	}

	/**
	 * Combines a category type and term with the same skip offset used for song paging.
	 */
	public static void categorySongs(final Context ctx, String type, String term, int skip, final ParamAction<ArrayList<Radio>> radios) {
		HttpParameters parameters = new HttpParameters();
		parameters.set("type", type);
		parameters.set("term", term);
		parameters.set("skip", skip);

		post(ctx, "category", parameters, new ParamAction<HttpResponse>() {
			@Override
			public void Do(HttpResponse value) {
				final ArrayList<Radio> rads = new ArrayList<>();
				try {
					JSONArray rs = value.getArray();
					for (int i = 0; rs != null && i < rs.length(); i++) {
						JSONObject r = rs.getJSONObject(i);
						Radio ra = new Radio(ctx, r);
						rads.add(ra);
					}

				} catch (JSONException e) {}

				radios.Do(rads);
			}
		}, new ParamAction<HttpResponse>() {
			@Override
			public void Do(HttpResponse value) {
				value.Status();
			}
		});
	}

	/**
	 * Hits the same "songs" endpoint as the paging overload but sends ids in place of skip; the
	 * favorites view uses this form.
	 */
	public static void getSongs(final Context ctx, String ids, final ParamAction<ArrayList<Radio>> radios) {
		HttpParameters parameters = new HttpParameters();
		parameters.set("ids", ids);

		post(ctx, "songs", parameters, new ParamAction<HttpResponse>() {
			@Override
			public void Do(HttpResponse value) {
				final ArrayList<Radio> rads = new ArrayList<>();
				try {
					JSONArray rs = value.getArray();
					for (int i = 0; rs != null && i < rs.length(); i++) {
						JSONObject r = rs.getJSONObject(i);
						Radio ra = new Radio(ctx, r);
						rads.add(ra);
					}

				} catch (JSONException e) {}

				radios.Do(rads);
			}
		}, new ParamAction<HttpResponse>() {
			@Override
			public void Do(HttpResponse value) {
				value.Status();
			}
		});
	}

}
