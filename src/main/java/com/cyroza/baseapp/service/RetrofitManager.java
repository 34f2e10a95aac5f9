package com.cyroza.baseapp.service;

import com.bradania.library.GlobalConfig;
import com.cyroza.utils.GsonUtil;

import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the one Retrofit client of the gateway. init() builds it for the current environment's
 * base URL (set the environment first); getService returns the API interfaces, made once each.
 * Calls are executed on the I/O scheduler, so callers only choose the thread results arrive on.
 */
public class RetrofitManager
{
	private static final RetrofitManager INSTANCE = new RetrofitManager();

	private Retrofit mRetrofit;
	private final Map<Class<?>, Object> mServices = new HashMap<>();

	private RetrofitManager()
	{
	}

	public static RetrofitManager getInstance()
	{
		return INSTANCE;
	}

	public synchronized void init()
	{
		// The base URL is read only here; after switching environment, init() must run again for
		// calls to use it.
		mRetrofit = new Retrofit.Builder()
				.baseUrl(GlobalConfig.getBaseUrl())
				// The app's plain Gson: fields are read whether or not they carry @Expose.
				.addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson()))
				.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
				.build();
		// Services made by the previous client still point at the old base URL, so they are
		// dropped and recreated on demand.
		mServices.clear();
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T getService(Class<T> service)
	{
		if (mRetrofit == null)
		{
			throw new IllegalStateException("RetrofitManager.init() has not been called");
		}
		// The cast holds because each key is only stored with the result of mRetrofit.create for
		// that same class.
		T api = (T) mServices.get(service);
		if (api == null)
		{
			api = mRetrofit.create(service);
			mServices.put(service, api);
		}
		return api;
	}
}
