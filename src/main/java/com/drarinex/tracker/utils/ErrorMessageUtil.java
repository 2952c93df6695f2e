package com.drarinex.tracker.utils;

public class ErrorMessageUtil {
}
