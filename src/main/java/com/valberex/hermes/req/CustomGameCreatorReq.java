/*
 * Lombok request body holding a game's name, code and remark.
 */
package com.valberex.hermes.req;

import lombok.Data;

@Data
public class CustomGameCreatorReq {
    private String name;
    private String code;
    private String remark;
}
