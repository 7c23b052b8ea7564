/*
 * Authorization data type; TOPEmailHandler passes ACCESS_TOKEN when building TOPAuthorizeData.
 */
package com.dradatro.topsdk.core.enums;

public enum TOPAuthTypeEnum {
    ACCESS_TOKEN
}
