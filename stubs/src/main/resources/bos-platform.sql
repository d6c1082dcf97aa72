-- Tables of the platform's own forms (entity definitions: bos-platform-entities.json).
-- bos_user: default org in "defaultorg" (fdefaultorg = bos_org id).
CREATE TABLE t_sec_user (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fusername VARCHAR(100),
  fphone VARCHAR(50), femail VARCHAR(100), fenable VARCHAR(1) DEFAULT '1', fstatus VARCHAR(1) DEFAULT 'C', fdefaultorg BIGINT DEFAULT 0);
-- bos_org
CREATE TABLE t_org_org (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fenable VARCHAR(1) DEFAULT '1',
  fstatus VARCHAR(1) DEFAULT 'C');
-- bos_formmeta: form numbers and model types (modeltype e.g. BillFormModel, BaseFormModel, ReportFormModel)
CREATE TABLE t_meta_formdesign (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fmodeltype VARCHAR(50),
  fbizappid VARCHAR(50));
-- bos_attachment: attachment-panel files of bills (fbilltype = form id, finterid = bill id)
CREATE TABLE t_bas_attachment (fid BIGINT PRIMARY KEY, fbilltype VARCHAR(100), finterid VARCHAR(50), fattachmentpanel VARCHAR(100),
  fattachmentname VARCHAR(255), fcreatetime TIMESTAMP, fattachmentsize BIGINT, fdragseq INT DEFAULT 0, furl VARCHAR(1000));
-- bos_cloudprintservice: print client services (offices); fservicetype 'B' = new client
CREATE TABLE t_cts_printservice (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), flongnumber VARCHAR(255),
  fstatus VARCHAR(1), fcreatetime TIMESTAMP, fmodifytime TIMESTAMP, fenable VARCHAR(1), faccountid VARCHAR(50),
  fcreator BIGINT DEFAULT 0, fservicetype VARCHAR(1), fparent BIGINT DEFAULT 0);
CREATE TABLE t_cts_printservice_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20), fname VARCHAR(255));
-- bos_cloudprintmanage: cloud printers of a service (fgroup)
CREATE TABLE t_cts_printer (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fstatus VARCHAR(1),
  fenable VARCHAR(1), fgroup BIGINT DEFAULT 0, fmodifytime TIMESTAMP, fcreatetime TIMESTAMP, fcreator BIGINT DEFAULT 0,
  fcreateorg BIGINT DEFAULT 0, fprinteraddress VARCHAR(255), fctrlstrategy VARCHAR(10));
CREATE TABLE t_cts_printer_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20), fname VARCHAR(255));
-- bos_printtask: files sent to a cloud printer
CREATE TABLE t_cts_printtask (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), faccountid VARCHAR(50),
  fserviceid BIGINT, fbsdprinter BIGINT DEFAULT 0, fprinteraddress VARCHAR(255), fconfigkey VARCHAR(255), fcacheid VARCHAR(255),
  fprintstatus VARCHAR(10), ffilepath VARCHAR(1000), fmodifytime TIMESTAMP, fcreatetime TIMESTAMP, fenable VARCHAR(1),
  fprinttype VARCHAR(20), fcreator BIGINT DEFAULT 0, fcreatetimestamp BIGINT);
-- bd_currency, bd_measureunits, bd_admindivision: basedata that currency/unit/admin-division fields refer to
CREATE TABLE t_bd_currency (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(255), fsign VARCHAR(10),
  famtprecision INT DEFAULT 2, fpriceprecision INT DEFAULT 2);
CREATE TABLE t_bd_measureunits (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(255), fprecision INT DEFAULT 2);
CREATE TABLE t_bd_admindivision (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(255), ffullname VARCHAR(500),
  fparent BIGINT DEFAULT 0);
-- bos_flexdata: flex field values (fvalue = JSON {flexPropertyId: value})
CREATE TABLE t_bd_flexdata (fid BIGINT PRIMARY KEY, fvalue VARCHAR(4000));
-- flex properties: fvaluetype '1' = basedata of entity fvaluesource, else text; fdisprops = JSON {"disp":{"dispprop":"1..5"}}
CREATE TABLE t_bas_flexproperty (fid BIGINT PRIMARY KEY, fflexfield VARCHAR(50), fname VARCHAR(255), fvaluetype VARCHAR(10),
  fvaluesource VARCHAR(100));
CREATE TABLE t_bas_flex_property (fid BIGINT PRIMARY KEY, fflexfield VARCHAR(50), fdisprops VARCHAR(1000));
