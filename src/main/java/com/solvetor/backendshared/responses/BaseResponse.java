/*
 * Common envelope for server replies: an error code, an HTTP status and a message, plus the
 * exception's class name and stack trace text when built from an exception. A code of 0 and a
 * status of 200 are the success defaults, and wasError checks them along with the exception class.
 * Subclasses add payload fields, and toString renders the object as formatted JSON.
 */
package com.solvetor.backendshared.responses;

import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.string.StringUtils;

import java.io.Serializable;

public class BaseResponse implements Serializable
{
    private int errorCode = 0;
    private int httpStatusCode = 200;
    private String errorMessage;
    private String exceptionClass;
    private String stackTrace;

    /* ----------------------------------------- Constructors ------------------------------------------ */

    public BaseResponse()
    {

    }

    /**
     * Setting exceptionClass is what lets wasError report true here, because errorCode and
     * httpStatusCode keep their success defaults.
     */
    public BaseResponse(Exception exception)
    {
        errorMessage = exception.getMessage();
        exceptionClass = exception.getClass().getName();
        stackTrace = ErrorHandler.getStackTraceStr(exception);
    }

    /**
     * Sets only the message, so a response built this way alone still gives wasError false; add a
     * status or a code to flag it as an error.
     */
    public BaseResponse(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public BaseResponse(String errorMessage, int httpStatusCode)
    {
        this(errorMessage);

        this.httpStatusCode = httpStatusCode;
    }

    public BaseResponse(String errorMessage, int httpStatusCode, int errorCode)
    {
        this(errorMessage, httpStatusCode);

        this.errorCode = errorCode;
    }

    /* -------------------------------------------- Getters -------------------------------------------- */

    public int getErrorCode()
    {
        return errorCode;
    }

    public int getHttpStatusCode()
    {
        return httpStatusCode;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public String getExceptionClass()
    {
        return exceptionClass;
    }

    public String getStackTrace()
    {
        return stackTrace;
    }

    /* --------------------------------------- Error Getting / Handling --------------------------------- */

    public boolean wasError()
    {
        // Any one signal is enough, and errorMessage is never checked: new BaseResponse("gone",
        // 404) is an error through its status, while new BaseResponse("gone") is not.
        return !StringUtils.isNullOrEmpty(exceptionClass) ||
               errorCode != 0 ||
               httpStatusCode != 200;
    }

    public String getErrorDetails()
    {
        // Unset fields are concatenated as the text "null", so a message-only response yields
        // "null: msg" followed by a CRLF and "null".
        return exceptionClass + ": " + errorMessage + "\r\n" + stackTrace;
    }

    /* ---------------------------------------- Debug ---------------------------------------------- */

    @Override
    public String toString()
    {
        return JsonManager.getString(this, true);
    }
}
