-- Tables of the sample data set's business forms (entities: sample.json) and the rows that hold binary data.
CREATE TABLE t_demo_customer (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(255));
CREATE TABLE t_demo_tag (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(255));
CREATE TABLE t_demo_so (fid BIGINT PRIMARY KEY, fbillno VARCHAR(50), fbilldate DATE, fcreatetime TIMESTAMP,
  famount DECIMAL(19,6), ftaxrate DECIMAL(19,6), fstatus VARCHAR(10), fcustomer BIGINT, furgent BOOLEAN, fprintcount INT DEFAULT 0);
CREATE TABLE t_demo_so_entryentity (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fmaterial VARCHAR(255),
  fqty DECIMAL(19,6), fprice DECIMAL(19,6), flineamount DECIMAL(19,6));
CREATE TABLE t_demo_so_tags (fpkid BIGINT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT);
CREATE TABLE t_demo_so_attachments (fpkid BIGINT PRIMARY KEY, fid BIGINT, fbasedataid BIGINT);
-- an 8x8 red PNG as print resource 2001; print resource 2002 is a font file
INSERT INTO t_svc_printresource (fid, filename, furl, filetype, fdata) VALUES (2001, 'stamp.png', NULL, 'png',
  X'89504e470d0a1a0a0000000d49484452000000080000000808020000004b6d29dc0000001149444154789c633821278715310c2d090090bf4101b29f3e220000000049454e44ae426082');
INSERT INTO t_svc_printresource (fid, filename, furl, filetype, fdata) VALUES (2002, 'DejaVuSans.ttf', NULL, 'ttf',
  FILE_READ('/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf'));
