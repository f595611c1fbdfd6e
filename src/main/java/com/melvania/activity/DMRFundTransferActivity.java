package com.melvania.activity;

import config.AppConfig;

/**
 * DMR wallet fund transfer statement between two dates, from /fundtransferstatementdmr.
 */
public class DMRFundTransferActivity extends FundTransferActivity {

    @Override
    public String title() {
        return AppConfig.dmrFundTransferStatementTitle;
    }

    @Override
    public String statementUrl() {
        return AppConfig.fundTransferStatementDmrUrl;
    }
}
