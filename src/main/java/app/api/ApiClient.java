package app.api;

import e.d.c.j_2;

import h.v;
import h.z;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import k.c_2;
import k.d0;
import k.h0;
import k.l;

/**
 * Hands out one shared `h0`, built on first request and then cached in the static `retrofit`
 * field.
 */
public class ApiClient {

    public static final String BASE_URL = "https://www.clipforge.example/";
    public static h0 retrofit = null;


    /**
     * Every call after the first returns the cached instance, so changes to `BASE_URL` or the
     * factories only apply if `retrofit` is reset to null.
     */
    public static h0 getRetrofit() {
        if (retrofit == null) {
            // Retrofit builder written out: Gson converter on a default OkHttp client
            d0 platform = d0.b;
            List converterFactories = new ArrayList<>();
            ArrayList callAdapterFactories = new ArrayList<>();
            Objects.requireNonNull(BASE_URL, "baseUrl == null");
            v baseUrl = v.l.b(BASE_URL);
            Objects.requireNonNull(baseUrl, "baseUrl == null");
            List<String> pathSegments = baseUrl.g;
            if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
            }
            j_2 gson = new j_2();
            converterFactories.add((l.a) Objects.requireNonNull(new k.m0.a.a(gson), "factory == null"));
            if (baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }
            z callFactory = new z();
            Executor callbackExecutor = platform.a();
            List allCallAdapterFactories = new ArrayList<>(callAdapterFactories);
            // Any call adapter factories added above come first, then the platform's defaults
            // bound to `callbackExecutor`.
            allCallAdapterFactories.addAll(platform.a(callbackExecutor));
            // Capacity covers exactly what is added below. For example, one converter plus `c_2`
            // plus the optional `k.z.a` gives 3.
            List allConverterFactories = new ArrayList<>(converterFactories.size() + 1 + (platform.a ? 1 : 0));
            // `c_2` always sits ahead of the gson factory, so it is offered each type first.
            allConverterFactories.add(new c_2());
            allConverterFactories.addAll(converterFactories);
            allConverterFactories.addAll(platform.a ? Collections.singletonList(k.z.a) : Collections.emptyList());
            // Both lists are wrapped unmodifiable, so the built instance cannot be changed through
            // them later.
            retrofit = new h0(callFactory, baseUrl, Collections.unmodifiableList(allConverterFactories),
                    Collections.unmodifiableList(allCallAdapterFactories), callbackExecutor, false);
        }
        return retrofit;
    }
}
