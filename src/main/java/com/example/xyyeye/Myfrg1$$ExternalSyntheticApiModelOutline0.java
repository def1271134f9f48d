/*
 * Empty final class in the app package that declares no members.
 */
package com.example.xyyeye;

public final class Myfrg1$$ExternalSyntheticApiModelOutline0 {

}
