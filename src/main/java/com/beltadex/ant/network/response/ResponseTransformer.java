package com.beltadex.ant.network.response;

import com.beltadex.ant.network.exception.ApiException;

import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

/**
 * The service's answers as the screens take them: a refusal of the service (a non-success answer or a service error)
 * becomes an {@link ApiException} with its code, which the screens show as the server's message.
 */
public class ResponseTransformer {

    public static <T> FlowableTransformer<T, T> handleResult() {
        return upstream -> upstream.onErrorResumeNext((Throwable error) -> Flowable.error(
                error instanceof NonSuccessfulResponseCodeException || error instanceof ServiceErrorException ? new ApiException(code(error), error.getMessage()) : error));
    }

    private static int code(Throwable error) {
        try {
            return Integer.parseInt(String.valueOf(error.getMessage()).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
