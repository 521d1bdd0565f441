/**
 * Stand-in for the Rx2AndroidNetworking request (not served): a form-urlencoded POST on the
 * served OkHttp, with the given client or a default one. Fields come from a map or from an
 * object's fields as Gson maps them; the reply becomes a JSONObject or, through Gson, an object
 * of the given class. A reply that is not 2xx, or none at all, fails with ANError.
 */
package com.rx2androidnetworking;

import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class Rx2ANRequest {
    private static final OkHttpClient defaultClient = new OkHttpClient();
    private static final Gson gson = new Gson();

    private final String url;
    private final OkHttpClient client;
    private final Map<String, String> fields;

    private Rx2ANRequest(PostRequestBuilder builder) {
        url = builder.url;
        client = builder.client != null ? builder.client : defaultClient;
        fields = new LinkedHashMap<String, String>(builder.fields);
    }

    public Observable<JSONObject> getJSONObjectObservable() {
        return Observable.fromCallable(() -> new JSONObject(execute()));
    }

    public <T> Observable<T> getObjectObservable(Class<T> cls) {
        return Observable.fromCallable(() -> gson.fromJson(execute(), cls));
    }

    private String execute() throws ANError {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : fields.entrySet())
            form.add(field.getKey(), field.getValue());
        Request request = new Request.Builder().url(url).post(form.build()).build();

        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful())
                throw new ANError(response.code(), response.code() + " " + response.message(), null);
            return response.body().string();
        } catch (IOException e) {
            throw new ANError(0, e.toString(), e);
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private OkHttpClient client;
        private final Map<String, String> fields = new LinkedHashMap<String, String>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder setOkHttpClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public PostRequestBuilder addBodyParameter(Map<?, ?> params) {
            for (Map.Entry<?, ?> param : params.entrySet())
                fields.put(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
            return this;
        }

        public PostRequestBuilder addBodyParameter(Object object) {
            for (Map.Entry<String, JsonElement> field : gson.toJsonTree(object).getAsJsonObject().entrySet()) {
                JsonElement value = field.getValue();
                if (!value.isJsonNull())
                    fields.put(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            return this;
        }

        public Rx2ANRequest build() {
            return new Rx2ANRequest(this);
        }
    }
}
