package com.renreria.bambooloop.signup.dispatch;

import android.util.SparseArray;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestClientException;

import com.renreria.bambooloop.rest.RequestErrorHandler;
import com.renreria.bambooloop.rest.RestRequest;

/**
 * A REST error dispatcher. It sends incoming REST errors to the handler registered for the
 * action id of the request, or to the fallback handler.
 *
 */
public final class SignupDispatcher implements RequestErrorHandler {

	/**
	 * List of handlers being notified about any REST error
	 */
	private SparseArray<RequestErrorHandler> listeners = new SparseArray<RequestErrorHandler>();;

	/**
	 * Configures the default fallback, if the request's action id has no handler on the list.
	 */
	private RequestErrorHandler fallback;

	/**
	 * Standard constructor
	 * @param dispatcher the fallback dispatcher
	 */
	public SignupDispatcher(RequestErrorHandler dispatcher) {
		// The fallback receives every error that no registered handler claims. It is called
		// without a null check, so it must not be null.
		fallback = dispatcher;
	}

	/**
	 * Use this method to add handlers being notified on REST errors.
	 * @param dispatcher the handler to send REST errors to
	 * @param id the action id
	 */
	public final void addListener(RequestErrorHandler dispatcher, int id) {
		// There is one handler per action id; registering again for the same id replaces the
		// earlier handler.
		listeners.put(id, dispatcher);
	}

	/**
	 * Use this method to remove handlers being notified on REST errors.
	 * @param id the action id
	 */
	public final void removeListener(int id) {
		listeners.remove(id);
	}


	@Override
	public final boolean handleError(HttpClientErrorException error, RestRequest<?> request) {
		// A registered handler that returns false does not end dispatch: the same error is then
		// passed to the fallback.
		RequestErrorHandler dispatcher = listeners.get(request.getActionId());
		if (dispatcher != null)	return dispatcher.handleError(error, request) ? true : fallback.handleError(error, request);
		return fallback.handleError(error, request);
	}

	/**
	 * Same routing as above, for this error type.
	 */
	@Override
	public final boolean handleError(HttpServerErrorException error, RestRequest<?> request) {
		RequestErrorHandler dispatcher = listeners.get(request.getActionId());
		if (dispatcher != null)	return dispatcher.handleError(error, request) ? true : fallback.handleError(error, request);
		return fallback.handleError(error, request);
	}

	@Override
	public final boolean handleError(RestClientException e, RestRequest<?> request) {
		RequestErrorHandler dispatcher = listeners.get(request.getActionId());
		if (dispatcher != null)	return dispatcher.handleError(e, request) ? true : fallback.handleError(e, request);
		return fallback.handleError(e, request);
	}
}
