package com.renreria.bambooloop.imageloading.bitmaptasks;

/**
 * Base callback type.
 *  @param <Token> generic arg
 * @param <ResultType> generic arg
 */
public interface ResultCallback<Token, ResultType> {
    /**
     * Receives the token the task was started with and its result.
     */
    void onResult(Token token, ResultType result);
}
