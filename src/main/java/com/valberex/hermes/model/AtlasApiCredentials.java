/*
 * Holds one API access key record with its expiry time, status, remark and IP whitelist; Lombok
 * generates the accessors, and equality ignores BaseEntity fields.
 */
package com.valberex.hermes.model;

import java.io.Serial;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class AtlasApiCredentials extends BaseEntity{

    @Serial
    private static final long serialVersionUID = 1L;

    private String accesskey;

    private LocalDateTime expirationTime;

    private String remark;

    private String status;

    private String ipWhitelist;
}
