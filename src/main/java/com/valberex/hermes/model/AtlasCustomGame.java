/*
 * Lombok data holder carrying only a game's name.
 */
package com.valberex.hermes.model;

import lombok.Data;

@Data
public class AtlasCustomGame {
    private String name;
}
