/*
 * A checked exception that carries only its message, with no cause.
 */
package com.obvonix.wowchat.base.data.exception;

/**
 * 登录失败, 消息直接显示给用户
 */
public class LogonException extends Exception {
    public LogonException(String message) {
        super(message);
    }
}
