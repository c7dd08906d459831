package com.valberex.hermes.dto;

import lombok.Data;

/**
 * The API's answer: code 0 is success, otherwise errDesc says why.
 */
@Data
public class Result {
    private int code;
    private String errDesc;
    private Object data;
}
