package com.youzan.apub.updatelib.http;

/**
 * Either the parsed gateway reply or the error that kept it from arriving.
 */
public class Response<T> {
    private CarmenResponse<T> successResponse;
    private Throwable error;

    public Response(CarmenResponse<T> successResponse) {
        this.successResponse = successResponse;
    }

    public Response(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }

    public CarmenResponse<T> getSuccessResponse() {
        return successResponse;
    }
}
