/*
 * An OkHttp interceptor that collects each request's query parameters and, for form bodies, its
 * form fields into one sorted map. It passes that map to the subclass's normalizeParams, hands the
 * result to buildHeaders, and sends the request on with those headers set. Both abstract methods
 * run in that order on every request.
 */
package app.http;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers a subclass builds from each request's parameters (query and form fields, in
 * ParamKeyComparator order) to every request.
 */
public abstract class BaseParamsBuilder<T extends BaseParamsBuilder<T>> implements Interceptor {

    public abstract TreeMap<String, String> normalizeParams(TreeMap<String, String> params);

    public abstract HashMap<String, String> buildHeaders(TreeMap<String, String> params);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The comparator keeps names in string order for the subclass. A form field with the same
        // name as a query parameter replaces it. For a repeated query name, url.queryParameter
        // gives only the first value.
        TreeMap<String, String> params = new TreeMap<>(new ParamKeyComparator());
        HttpUrl url = request.url();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        if (request.body() instanceof FormBody) {
            FormBody body = (FormBody) request.body();
            for (int i = 0; i < body.size(); i++) {
                params.put(body.name(i), body.value(i));
            }
        }
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> header : buildHeaders(normalizeParams(params)).entrySet()) {
            // Entries with a null value are left out, so buildHeaders can return null to mean no
            // header.
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return chain.proceed(builder.build());
    }

    /**
     * Signing order of the parameter names: plain string order.
     */
    public static class ParamKeyComparator implements Comparator<String> {
        @Override
        public int compare(String a, String b) {
            return a.compareTo(b);
        }
    }
}
