/*
 * Shared string names for the local database: three tables, then columns that DatabaseScript
 * places into them. Interface fields are implicitly public static final, so each is a compile-time
 * constant.
 */
package com.meldero.database;

public interface DBConstants {

    /**
     * Editing a value changes the name used for new tables, while databases made earlier keep the
     * old name.
     */
    String TableDownloadDetails      ="DownloadDetails";
    String TableVideoSeekDetails     ="VideoSeekDetails";
    /**
     * Within DatabaseScript this table is only dropped, during the version 2 upgrade.
     */
    String TableTransactionDetails   ="TransactionDetails";


    String UserID                    ="UserID";
    String Name                      ="Name";
    String MediaURL                  ="MediaURL";
    String PreviewImageUrl           ="PreviewImageUrl";
    String ShowID                    ="ShowID";
    String DownloadId                ="DownloadId";
    String DownloadStatus            ="DownloadStatus";
    String VideoQuality              ="VideoQuality";
    String DownloadUrl               ="DownloadUrl";
    String TransactionEndDate         ="TransactionEndDate";

    String ShowName                  ="ShoName";
    String TransactionDate            ="TransactionDate";
    String TransactionStartDate       ="TransactionStartDate";
    String TransactionAmount          ="TransactionAmount";
    String TransactionChannel         ="TransactionChannel";
    String ExtUserTransactionID       ="ExtUserTransactionID";
    String SeekValue                  ="SeekValue";
    String SeekWindow                 ="SeekWindow";
    String Duration                   ="Duration";
    String RemainingDays              = "RemainingDays";


}
