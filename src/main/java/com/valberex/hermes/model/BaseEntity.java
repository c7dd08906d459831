/*
 * Empty Serializable base type that declares no fields or methods.
 */
package com.valberex.hermes.model;

import java.io.Serializable;

public class BaseEntity implements Serializable {
}
