/*
 * Lombok request body holding a player UUID, a BigDecimal balance and a remark.
 */
package com.valberex.hermes.req;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class GameAccountReq {
    private String playerUUID;
    private BigDecimal balance;
    private String remark;
}
