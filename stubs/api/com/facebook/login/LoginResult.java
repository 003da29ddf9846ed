// Stand-in for the Facebook SDK's LoginResult: the result of a successful login, which never
// happens here (logins answer cancelled).
package com.facebook.login;

public final class LoginResult {
    private LoginResult() {
    }
}
