-- Schema of src/main/assets/ptd.db, the database DBHelper.createDataBase copies on first start.
-- One table per DBHelper cn* name, columns in the order of its col* array (rows are read by
-- position). The tables ship empty: the setup download (GetTableAsJSON) fills them.
-- Rebuild: rm -f src/main/assets/ptd.db && sqlite3 src/main/assets/ptd.db < src/main/db/ptd.sql
PRAGMA user_version = 13;  -- DBHelper.DATABASE_VERSION, so onUpgrade does not run

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE MedicalTent (ID INTEGER, Name TEXT, Lng TEXT, Lat TEXT, Color INTEGER, Status INTEGER,
    TentPrefix TEXT, TypeID INTEGER, ShowInTransferList INTEGER, ShoesSection INTEGER,
    CombineCheckInAdmit INTEGER, ReqLabs TEXT NOT NULL DEFAULT '');
CREATE TABLE Hospital (ID INTEGER, Name TEXT, Active INTEGER, Address TEXT);
CREATE TABLE Bed (ID INTEGER, SectionID INTEGER, Name TEXT, OrderNo INTEGER);
CREATE TABLE MedicalTentSection (ID INTEGER, TentID INTEGER, Name TEXT, OrderNo INTEGER);
CREATE TABLE MedicalTentDiagnose (ID INTEGER, TentID INTEGER, DiagnoseID INTEGER, Name TEXT);
CREATE TABLE MedicalTentTreatment (ID INTEGER, TentID INTEGER, TreatmentID INTEGER, Name TEXT);
CREATE TABLE Country (ID INTEGER, Name TEXT);
CREATE TABLE Sync (_id INTEGER PRIMARY KEY AUTOINCREMENT, WB TEXT, Type TEXT, XMLValue TEXT, Error TEXT);
CREATE TABLE ChiefComplaint (ID INTEGER, Name TEXT);
CREATE TABLE Doctor (ID INTEGER, FirstName TEXT, LastName TEXT, Phone TEXT, Email TEXT);
CREATE TABLE MedicalTentTypeStatus (ID INTEGER, TypeID INTEGER, StatusID INTEGER);
CREATE TABLE MedicalTentType (id INTEGER, Name TEXT, TypeID INTEGER);
CREATE TABLE VisitStatus (ID INTEGER, Name TEXT);
CREATE TABLE FTItems (ID INTEGER, Name TEXT);
CREATE TABLE FTComplaints (ID INTEGER, Name TEXT);
CREATE TABLE FTDispositions (ID INTEGER, Name TEXT);
CREATE TABLE DoctorMedicalTent (ID INTEGER PRIMARY KEY AUTOINCREMENT, DoctorID INTEGER, MedicalTentID INTEGER);
CREATE TABLE ShoesAge (ID INTEGER, Name TEXT);
CREATE TABLE ShoesBrand (ID INTEGER, Name TEXT);
CREATE TABLE ShoesModel (ID INTEGER, Name TEXT);
