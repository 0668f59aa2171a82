-- Bundled content database: schema and seed data, readable.
-- The build turns this file into assets/databases/modes.sqlite3 (tools/build-db.py).
-- Its version below equals the manifest meta-data "dbversion".

CREATE TABLE version (version TEXT NOT NULL);
INSERT INTO version VALUES ('1.0.0');

CREATE TABLE benefits (
  ID INTEGER PRIMARY KEY,
  Benefit TEXT NOT NULL,
  Category TEXT,
  Audience TEXT,          -- comma-separated audiences
  Branch TEXT,            -- comma-separated branches, or 'All'
  ShortDescription TEXT,
  LongDescription TEXT,
  ButtonText TEXT,
  BenefitLink TEXT,
  Favorite INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE guides (
  ID INTEGER PRIMARY KEY,
  Guide TEXT NOT NULL,
  Category TEXT,
  Audience TEXT,
  Branch TEXT,
  GuideImage TEXT,
  Description TEXT,
  Favorite INTEGER NOT NULL DEFAULT 0
);

-- A guide's content in order: an article (ref = article id), a benefit (ref = benefit name) or a link (ref = URL).
CREATE TABLE guide_content (
  guide_id INTEGER NOT NULL REFERENCES guides(ID),
  position INTEGER NOT NULL,
  type TEXT NOT NULL,
  title TEXT,
  ref TEXT
);

CREATE TABLE articles (
  id TEXT PRIMARY KEY,
  url TEXT,
  image TEXT,
  date TEXT,
  read_time TEXT,
  views TEXT,
  title TEXT,
  content TEXT,
  last_modified TEXT,
  thumbnail TEXT,
  classification TEXT,
  favorite TEXT NOT NULL DEFAULT '0'
);

-- Home cards. id is the benefit or guide a card opens; position 1-9 pins a card.
CREATE TABLE home_cards (
  id INTEGER,
  position INTEGER,
  cardType TEXT,
  cardTitle TEXT,
  cardContent TEXT,
  actionText TEXT,
  actionIcon TEXT,
  url TEXT,
  recommended TEXT
);

CREATE TABLE locations (
  Id INTEGER PRIMARY KEY,
    Name TEXT,
    Branch TEXT,
    Type TEXT,
    Descripton TEXT,
    Phone1 TEXT,
    Phone2 TEXT,
    Phone3 TEXT,
    Phone4 TEXT,
    Phone5 TEXT,
    Phone6 TEXT,
    Phone_ext1 TEXT,
    Phone_ext2 TEXT,
    Phone_ext3 TEXT,
    Phone_ext4 TEXT,
    Phone_ext5 TEXT,
    Phone_ext6 TEXT,
    Phone_comment1 TEXT,
    Phone_comment2 TEXT,
    Phone_comment3 TEXT,
    Phone_comment4 TEXT,
    Phone_comment5 TEXT,
    Phone_comment6 TEXT,
    Phone_type1 TEXT,
    Phone_type2 TEXT,
    Phone_type3 TEXT,
    Phone_type4 TEXT,
    Phone_type5 TEXT,
    Phone_type6 TEXT,
    Phone_assoc_icon1 TEXT,
    Phone_assoc_icon2 TEXT,
    Phone_assoc_icon3 TEXT,
    Phone_assoc_icon4 TEXT,
    Phone_assoc_icon5 TEXT,
    Phone_assoc_icon6 TEXT,
    Email_aqddress1 TEXT,
    Email_aqddress2 TEXT,
    Email_aqddress3 TEXT,
    First_name TEXT,
    Hours_of_operation TEXT,
    Last_name TEXT,
    Position_title TEXT,
    Salutation TEXT,
    Url1 TEXT,
    Url2 TEXT,
    Url3 TEXT,
    Contact_type TEXT,
    Expire_date TEXT,
    Url1_alt_text TEXT,
    Url2_alt_text TEXT,
    Url3_alt_text TEXT,
    Longx REAL,
    Laty REAL,
    Address_type TEXT,
    Address_line1 TEXT,
    Address_line2 TEXT,
    Address_line3 TEXT,
    Address_line4 TEXT,
    City TEXT,
    State_id TEXT,
    Province TEXT,
    Postal_code TEXT,
    Coun_id TEXT,
    Shonotcertifiedbanner TEXT,
    Jointbase TEXT,
    Leadjointbaseid TEXT,
    Leadjointbasename TEXT,
    Leadjointbaseservice TEXT,
    Name_seo TEXT
);

INSERT INTO benefits (ID, Benefit, Category, Audience, Branch, ShortDescription, LongDescription, ButtonText, BenefitLink) VALUES
 (1, 'Army Tuition Assistance', 'Education', 'Service Member', 'Army', 'Help paying for college courses.',
  'Soldiers can get up to 250 dollars per semester hour.
Questions? Call <a href="tel:800-555-0100">800-555-0100</a> or write to <a href="mailto:education@army.example.mil">education@army.example.mil</a>.
Read more at <a href="https://www.goarmyed.example.com/@tuition">the education portal</a>.',
  'Apply for Tuition Assistance', 'https://www.militaryonesource.mil/education-employment/tuition-assistance/'),
 (2, 'Basic Allowance for Housing', 'Housing', 'Service Member,Spouse', 'All', 'A monthly allowance toward housing costs.',
  'The allowance depends on your duty station, pay grade and family.', 'Estimate your BAH', 'https://www.defensetravel.example.com/bah'),
 (3, 'Child Care Fee Assistance', 'Family', 'Spouse,Family Member', 'All', 'Help with community child care fees.',
  'Families who cannot get on-base child care can get help with community fees.', 'Learn about fee assistance', 'https://www.childcareaware.example.org/fee-assistance'),
 (4, 'Navy College Program', 'Education', 'Service Member', 'Navy', 'Credit for Navy training toward a degree.',
  'Sailors earn college credit for their Navy training and experience.', 'Visit the program', 'https://www.navycollege.example.mil'),
 (5, 'Spouse Education Scholarship', 'Education', 'Spouse', 'All', 'Up to 4,000 dollars for a spouse''s education.',
  'Eligible spouses can get up to 4,000 dollars toward a license, certification or associate degree.', 'See if you qualify', 'https://mycaa.militaryonesource.mil/mycaa'),
 (6, 'TRICARE Health Coverage', 'Health', 'Service Member,Spouse,Family Member', 'All', 'Health care for you and your family.',
  'TRICARE covers medical and dental care. Call <a href="tel:800-555-0101">800-555-0101</a>.', 'Compare health plans', 'https://www.tricare.example.mil');

INSERT INTO articles (id, url, image, date, read_time, views, title, content, last_modified, thumbnail, classification) VALUES
 ('101', 'https://www.militaryonesource.mil/articles/moving-checklist', 'https://localhost:18443/files/ArticleImages/web-article-2024/moving-checklist.png',
  'June 3, 2024', '4', '1,204 views', 'Your Moving Checklist',
  '<p>Start planning your move early.</p><p>Need help? Call 1-800-555-0100 any time.</p>', '2024-06-03 10:00:00',
  'https://localhost:18443/files/ArticleThumbnails/moving-checklist.png', 'article'),
 ('102', 'https://www.militaryonesource.mil/articles/new-duty-station', 'https://localhost:18443/files/ArticleImages/web-article-2024/new-duty-station.png',
  'July 9, 2024', '6', '860 views', 'Settling In at a New Duty Station',
  '<p>Meet your neighbors and find your installation''s family center.</p><p>Family center: 910-555-0102.</p>', '2024-07-09 09:30:00',
  'https://localhost:18443/files/ArticleThumbnails/new-duty-station.png', 'article'),
 ('103', 'https://www.militaryonesource.mil/articles/deployment-budget', 'https://localhost:18443/files/ArticleImages/web-article-2024/deployment-budget.png',
  'August 1, 2024', '5', '512 views', 'Budgeting During a Deployment',
  '<p>Set up a spending plan before your service member leaves.</p><p>Free financial counseling: 1-800-555-0100.</p>', '2024-08-01 08:15:00',
  'https://localhost:18443/files/ArticleThumbnails/deployment-budget.png', 'article');

INSERT INTO guides (ID, Guide, Category, Audience, Branch, GuideImage, Description) VALUES
 (1, 'Deployment Guide', 'Deployment', 'Service Member,Spouse', 'All', 'deployment-guide', 'Prepare your family for a deployment.'),
 (2, 'Moving Guide', 'Relocation', 'Service Member,Spouse,Family Member', 'All', 'moving-guide', 'Everything for your next move.'),
 (3, 'Army Family Guide', 'Relocation', 'Spouse,Family Member', 'Army', 'army-family-guide', 'Resources for Army families.');

INSERT INTO guide_content (guide_id, position, type, title, ref) VALUES
 (1, 0, 'article', 'Budgeting During a Deployment', '103'),
 (1, 1, 'benefit', 'Child Care Fee Assistance', 'Child Care Fee Assistance'),
 (1, 2, 'link', 'Plan My Deployment', 'https://planmydeployment.militaryonesource.mil'),
 (2, 0, 'article', 'Your Moving Checklist', '101'),
 (2, 1, 'article', 'Settling In at a New Duty Station', '102'),
 (2, 2, 'benefit', 'Basic Allowance for Housing', 'Basic Allowance for Housing'),
 (2, 3, 'link', 'Plan My Move', 'https://planmymove.militaryonesource.mil'),
 (3, 0, 'benefit', 'Army Tuition Assistance', 'Army Tuition Assistance'),
 (3, 1, 'article', 'Settling In at a New Duty Station', '102');

INSERT INTO home_cards (id, position, cardType, cardTitle, cardContent, actionText, actionIcon, url, recommended) VALUES
 (0, 1, 'url', 'Talk to a Consultant', 'Free, confidential help 24/7', 'Connect now', 'url', 'https://www.militaryonesource.mil/confidential-help', 'true'),
 (6, 0, 'benefit', 'TRICARE Health Coverage', 'Health care for you and your family', 'See benefit', NULL, NULL, 'true'),
 (2, 0, 'guide', 'Moving Guide', 'Everything for your next move', 'Open guide', NULL, NULL, 'false'),
 (0, 0, 'connect', 'Connect With Us', 'Call, chat or video with a consultant', 'Connect', NULL, NULL, 'false'),
 (0, 0, 'about', 'About This App', 'Who we are and what we offer', NULL, NULL, 'https://www.militaryonesource.mil/about-us', 'false'),
 (0, 0, 'branch', 'Army', 'Army Family Programs, Army Community Service, Army Families', 'Visit', 'milflag', 'https://www.armyfamilies.example.com, https://www.armymwr.example.com/programs-and-services/personal-assistance, https://www.army.example.mil/families', 'false'),
 (0, 0, 'branch', 'Navy', 'Fleet and Family Support, Navy Life', 'Visit', 'milflag', 'https://www.cnic.navy.example.mil/ffr/family_readiness.html, https://www.navy.example.mil/navylife', 'false'),
 (0, 0, 'branch', 'Air Force', 'Air Force Families Forever, Airman and Family Readiness', 'Visit', 'milflag', 'https://www.afpc.af.example.mil/families, https://www.afpc.af.example.mil/Airman-and-Family', 'false'),
 (0, 0, 'branch', 'Marine Corps', 'Marine Corps Community Services', 'Visit', 'milflag', 'https://usmc-mccs.example.org', 'false');

INSERT INTO locations (Id, Name, Branch, Type, Phone1, Email_aqddress1, Url1, Longx, Laty, Address_type, Address_line1, City, State_id, Postal_code, Coun_id, Name_seo) VALUES
 (101, 'Fort Liberty', 'Army', 'Installation', '910-555-0111', 'info@liberty.example.mil', 'https://home.army.example.mil/liberty', -79.0064, 35.1390, 'P', '1 Armistead St', 'Fort Liberty', 'NC', '28310', 'US', 'fort-liberty'),
 (102, 'Pope Army Airfield', 'Air Force', 'Installation', '910-555-0112', 'info@pope.example.mil', 'https://www.pope.af.example.mil', -79.0145, 35.1709, 'P', '1 Pope Rd', 'Fort Liberty', 'NC', '28308', 'US', 'pope-army-airfield'),
 (103, 'Camp Lejeune', 'Marine Corps', 'Installation', '910-555-0113', 'info@lejeune.example.mil', 'https://www.lejeune.marines.example.mil', -77.3464, 34.6843, 'P', '1 McHugh Blvd', 'Jacksonville', 'NC', '28542', 'US', 'camp-lejeune'),
 (104, 'Naval Station Norfolk', 'Navy', 'Installation', '757-555-0114', 'info@norfolk.example.mil', 'https://cnrma.cnic.navy.example.mil/norfolk', -76.3083, 36.9461, 'P', '1530 Gilbert St', 'Norfolk', 'VA', '23511', 'US', 'naval-station-norfolk'),
 (105, 'Joint Base Langley-Eustis', 'Air Force', 'Installation', '757-555-0115', 'info@jble.example.mil', 'https://www.jble.af.example.mil', -76.3605, 37.0829, 'P', '45 Nealy Ave', 'Hampton', 'VA', '23665', 'US', 'joint-base-langley-eustis');
