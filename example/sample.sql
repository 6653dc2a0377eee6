-- Sample data of the example host: requisition bills (pm_requirapplybill, one row per entry), purchase apply
-- bills pushed from some of their entries, the tracker table linking them, entity metadata and org grants.
-- Orgs 100, 200, 300; departments 11, 12, 21, 31; applicants 501, 502, 503; materials 901, 902, 903;
-- projects 71, 72; users 1 and 2. Status C is audited, A saved.
CREATE TABLE pm_requirapplybill (id BIGINT, billno VARCHAR(30), billstatus CHAR(1), org BIGINT, bizorg BIGINT,
    billtype BIGINT, biztime TIMESTAMP, dept BIGINT, bizuser BIGINT, "billentry.id" BIGINT,
    "billentry.materialmasterid" BIGINT, "billentry.materialmasterid.name" VARCHAR(50), "billentry.auxpty" BIGINT,
    "billentry.unit" BIGINT, "billentry.qty" DECIMAL(18, 2), "billentry.project" BIGINT,
    "billentry.applyqty" DECIMAL(18, 2), "billentry.matoutqty" DECIMAL(18, 2), "billentry.rowclosestatus" CHAR(1),
    "billentry.rowterminatestatus" CHAR(1), "billentry.reqdes" VARCHAR(100), "billentry.auditoption" VARCHAR(50),
    "billentry.option" VARCHAR(50));
INSERT INTO pm_requirapplybill (id, billno, billstatus, org, biztime, dept, bizuser, "billentry.id",
    "billentry.materialmasterid", "billentry.materialmasterid.name", "billentry.unit", "billentry.qty",
    "billentry.project") VALUES
    (1, 'REQ-001', 'C', 100, '2026-12-01 09:00:00', 11, 501, 1001, 901, '螺栓', 1, 10, 71),
    (1, 'REQ-001', 'C', 100, '2026-12-01 09:00:00', 11, 501, 1002, 902, '垫片', 1, 5, NULL),
    (2, 'REQ-002', 'C', 100, '2026-12-02 14:00:00', 12, 502, 2001, 901, '螺栓', 1, 3, 72),
    (3, 'REQ-003', 'A', 100, '2026-12-02 10:00:00', 11, 501, 3001, 903, '轴承', 1, 7, NULL),
    (4, 'REQ-004', 'C', 100, '2026-11-20 10:00:00', 11, 501, 4001, 902, '垫片', 1, 1, NULL),
    (5, 'REQ-005', 'C', 200, '2026-12-03 15:30:00', 21, 502, 5001, 903, '轴承', 1, 8, NULL),
    (5, 'REQ-005', 'C', 200, '2026-12-03 15:30:00', 21, 502, 5002, 901, '螺栓', 1, 2, 71),
    (6, 'REQ-006', 'C', 300, '2026-12-02 08:00:00', 31, 503, 6001, 901, '螺栓', 1, 4, NULL);

CREATE TABLE pm_purapplybill (id BIGINT, billno VARCHAR(30), "billentry.id" BIGINT, "billentry.unit" BIGINT,
    "billentry.orderqty" DECIMAL(18, 2), "billentry.receiveqty" DECIMAL(18, 2), "billentry.invqty" DECIMAL(18, 2));
INSERT INTO pm_purapplybill VALUES (51, 'PA-001', 7001, 2, 6, 6, 5), (51, 'PA-001', 7002, 2, 4, 0, 0),
    (52, 'PA-002', 7003, 1, 8, 8, 8), (53, 'PA-003', 7004, 1, 1, 0, 0);

-- Links from source entries (fsid, table 2001) to target entries (ftid): 1001 pushed twice, 1002 only to
-- another bill's table (3003), 2001 and 5002 never.
CREATE TABLE t_pm_purapplybill_tc (ftid BIGINT, fsid BIGINT, fttableid BIGINT, fstableid BIGINT);
INSERT INTO t_pm_purapplybill_tc VALUES (7001, 1001, 2002, 2001), (7002, 1001, 2002, 2001),
    (7003, 5001, 2002, 2001), (7004, 4001, 2002, 2001), (9001, 1002, 3003, 2001);

CREATE TABLE t_meta_tabledefine (entity VARCHAR(50), entrykey VARCHAR(50), tableid BIGINT);
INSERT INTO t_meta_tabledefine VALUES ('pm_requirapplybill', 'billentry', 2001), ('pm_purapplybill', 'billentry', 2002);
CREATE TABLE t_meta_linkset (entity VARCHAR(50), trackertable VARCHAR(50));
INSERT INTO t_meta_linkset VALUES ('pm_purapplybill', 't_pm_purapplybill_tc');

-- Org grants: user, form, org view type (01: org unit), org.
CREATE TABLE perm_orggrant (userid BIGINT, formid VARCHAR(50), viewtype VARCHAR(10), org BIGINT);
INSERT INTO perm_orggrant VALUES (1, 'pm_purreqbillrpt', '01', 100), (1, 'pm_purreqbillrpt', '01', 200),
    (1, 'pm_purreqtrackrpt', '01', 100), (1, 'pm_purreqtrackrpt', '01', 200), (2, 'pm_purreqbillrpt', '01', 300);
