/*
 * Two-digit transaction type codes for card record and limit queries, plus the message code for a
 * finished records query.
 */
package net.sourceforge.gallarel.cardbag.consts;

public final class QueryRecordConst {
    public static final String TRANS_QC_ELEC_BANKBOOK = "01"; // 查圈存电子存折
    public static final String TRANS_QC_ELEC_WALLET = "02"; // 查圈存电子钱包
    public static final String TRANS_RING_UP = "03"; // 圈存
    public static final String TRANS_WITHDRAWL_ELEC_BANKBOOK = "04";//电子存折圈提
    public static final String TRANS_CONSUME_ELEC_BANKBOOK = "05";//电子存折消费记录查询
    public static final String TRANS_CONSUME_ELEC_WALLET = "06";//电子钱包消费记录查询和补登圈存记录查询
    public static final String TRANS_LIMIT_ELEC_BANKBOOK = "07";//电子存折可用额度查询
    public static final String TRANS_ALL_CONSUME_ELEC_WALLET = "09";//电子钱包消费记录和补登圈存的查询

    /**
     * Message code posted when querying records is done.
     */
    public static final int MSG_QUERY_RECORDS_DONE = 1005;
}
