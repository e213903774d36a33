package com.evdero.common.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * MCP Description: Database object with its definition text.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class DbDefinitionObject extends DbObject {

    /**
     * Object type stays null until set; definition takes part in equality.
     */
    private String definition;
}
