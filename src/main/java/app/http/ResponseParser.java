/*
 * Turns each raw JSON string into a typed response stream. The JSON goes through
 * ApiClient.parseResponse, is serialized again and read with the type reference as a BaseResponse
 * to test its success flag. On success the original JSON is parsed in full and wrapped by
 * ApiClient; otherwise a ServerException is emitted. Every error, including parse failures, then
 * passes through ApiErrorMapper.
 */
package app.http;

import com.alibaba.fastjson.TypeReference;
import com.dradator.shopcore.http.base.ServerException;
import com.dradator.shopcore.model.BaseResponse;
import com.dradator.shopcore.utils.JsonUtil;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.functions.Function;

public final class ResponseParser implements ObservableTransformer<String, Object> {
	public final ApiClient apiClient;
	public final TypeReference typeReference;

	public ResponseParser(ApiClient apiClient, TypeReference typeReference) {
		this.apiClient = apiClient;
		this.typeReference = typeReference;
	}

	@Override
	public ObservableSource<Object> apply(Observable<String> upstream) {
		return upstream.flatMap(new Function<String, Observable<Object>>() {
			@Override
			public Observable<Object> apply(String responseJson) {
				Observable<Object> observable;
				try {
					// Throws NullPointerException when apiClient is null; the catch below turns
					// that into a stream error.
					apiClient.getClass();
					BaseResponse response = JsonUtil.fromJsonType(JsonUtil.toJson(ApiClient.parseResponse(responseJson)), typeReference.getType());
					if (response.isSuccess()) {
						apiClient.getClass();
						observable = ApiClient.wrapResponse(JsonUtil.fromJsonType(responseJson, typeReference.getType()));
					} else {
						// The raw JSON is kept on the exception so error handlers still see the
						// server's full body.
						observable = Observable.error(new ServerException(response.getStatus(), response.getMsg(), responseJson));
					}
				} catch (Exception e) {
					observable = Observable.error(e);
				}
				return observable;
			}
		}).onErrorResumeNext(new ApiErrorMapper<Object>());
	}
}
