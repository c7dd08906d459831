/*
 * Lombok data holder pairing a player UUID string with a BigDecimal balance.
 */
package com.valberex.hermes.model;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class AtlasCustomAccount {
    private String playerUUID;
    private BigDecimal balance;
}
