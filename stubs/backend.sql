-- STAND-IN data: the data store of the backend stand-in (stubs/BackendServer.java), read into a
-- new SQLite database at each start. The content tables carry the app's table and column names,
-- since the app stores the rows it is sent by column name; DateUpdated gives what an incremental
-- sync gets. Columns that only the device keeps (Downloaded, ToDownload, DownloadedVerses, ...)
-- and the licence's DateExpires are not here. The server's own tables: patches (SQL the app runs
-- at every sync) and uploads (the user data the app sends). Each statement ends a line with ';'.

CREATE TABLE config_app (Item TEXT PRIMARY KEY, ItemValue TEXT, DateAdded TEXT, DateUpdated TEXT);
INSERT INTO config_app VALUES ('AppName', 'Learn and Study', '2024-01-01 00:00:00', '2024-01-01 00:00:00');
INSERT INTO config_app VALUES ('VersionNumber', '2', '2024-01-01 00:00:00', '2025-03-01 00:00:00');

CREATE TABLE languages (LanguageID INTEGER PRIMARY KEY, Name TEXT, Code TEXT, LanguageCode TEXT, CountryCode TEXT, Direction TEXT, NameNative TEXT, DateAdded TEXT, DateUpdated TEXT);
INSERT INTO languages VALUES (200, 'English', 'en-GB', 'en', 'GB', 'ltr', 'English', '2024-01-01 00:00:00', '2024-01-01 00:00:00');
INSERT INTO languages VALUES (201, 'Spanish', 'es-ES', 'es', 'ES', 'ltr', 'Español', '2024-01-01 00:00:00', '2024-01-01 00:00:00');

CREATE TABLE authors (AuthorID INTEGER PRIMARY KEY, Name TEXT, DateUpdated TEXT);
INSERT INTO authors VALUES (1, 'Learn and Study Team', '2024-01-01 00:00:00');
INSERT INTO authors VALUES (2, 'Guest Writers', '2025-03-01 00:00:00');

CREATE TABLE resources (ResourceID INTEGER PRIMARY KEY, ResourceTypeID INTEGER, AuthorID INTEGER, PublisherID INTEGER, Title TEXT, Subtitle TEXT, Overview TEXT, Ref TEXT, LanguageID INTEGER, FileLocation TEXT, FileBLOBType TEXT, Live INTEGER, Tags TEXT, MustDownload INTEGER, CanDownload INTEGER, DateAdded TEXT, DateUpdated TEXT);
INSERT INTO resources VALUES (1, 1, 1, 1, 'Getting Started', 'A first guide to the app', 'How to read, search and take notes.', '', 200, '4', 'application/x-zip-compressed', -1, '#guide,#start', 0, -1, '2024-01-01 00:00:00', '2024-01-01 00:00:00');
INSERT INTO resources VALUES (2, 1, 1, 1, 'Walking with God', 'A short devotional', 'Forty short readings for every day.', '', 200, '3', 'application/x-zip-compressed', -1, '#devotions', 0, -1, '2024-01-01 00:00:00', '2025-03-01 00:00:00');
INSERT INTO resources VALUES (3, 2, 1, 1, 'Reading Plan Guide', 'Printable guide', 'A one-page guide to the reading plans.', '', 200, '4', 'application/pdf', -1, '#plan,#guide', 0, -1, '2024-01-01 00:00:00', '2024-01-01 00:00:00');
INSERT INTO resources VALUES (5, 3, 1, 1, 'Psalm 23 (Audio)', 'Read aloud', 'Psalm 23 read aloud.', '19023001', 200, '4', 'audio/mp3', -1, '#psalms,#audio', 0, -1, '2024-01-01 00:00:00', '2024-01-01 00:00:00');
INSERT INTO resources VALUES (8, 4, 1, 1, 'The Creation', 'Video lesson', 'A video lesson on Genesis 1.', '01001001', 200, '3', 'video/mp4', -1, '#genesis,#video,#youth', 0, -1, '2024-01-01 00:00:00', '2024-01-01 00:00:00');
INSERT INTO resources VALUES (9, 5, 1, 1, 'Bible', 'Character study', 'Notes and studies on the Bible text.', '', 200, '1', '', -1, '#bible', 0, -1, '2024-01-01 00:00:00', '2024-01-01 00:00:00');
INSERT INTO resources VALUES (11, 2, 2, 1, 'Prayer Journal', 'Printable pages', 'Pages to write prayers and answers.', '', 200, '3', 'application/x-zip-compressed', -1, '#prayer', 0, -1, '2024-02-01 00:00:00', '2024-02-01 00:00:00');
INSERT INTO resources VALUES (12, 1, 2, 1, 'The Parables', 'Short studies', 'Twelve parables of Jesus, one a week.', '', 200, '3', 'application/x-zip-compressed', -1, '#parables', 0, -1, '2025-03-01 00:00:00', '2025-03-01 00:00:00');

-- Each resource's category, in the app's link table; the app fetches them with the resources
CREATE TABLE resources_categories (ResourcesCategoriesID INTEGER PRIMARY KEY, ResourceID INTEGER, ResourceCategoryID INTEGER, DateAdded TEXT);
INSERT INTO resources_categories VALUES (1, 1, 1, '2024-01-01 00:00:00');
INSERT INTO resources_categories VALUES (2, 2, 2, '2024-01-01 00:00:00');
INSERT INTO resources_categories VALUES (3, 3, 1, '2024-01-01 00:00:00');
INSERT INTO resources_categories VALUES (5, 5, 1, '2024-01-01 00:00:00');
INSERT INTO resources_categories VALUES (8, 8, 1, '2024-01-01 00:00:00');
INSERT INTO resources_categories VALUES (9, 9, 1, '2024-01-01 00:00:00');
INSERT INTO resources_categories VALUES (10, 11, 2, '2024-02-01 00:00:00');
INSERT INTO resources_categories VALUES (11, 12, 1, '2025-03-01 00:00:00');

CREATE TABLE series (SeriesID INTEGER PRIMARY KEY, Title TEXT, Overview TEXT, LanguageID INTEGER, Live INTEGER, Tags TEXT, DateAdded TEXT, DateUpdated TEXT);
INSERT INTO series VALUES (1, 'Foundations', 'Short videos on the first pages of the Bible.', 200, -1, '', '2024-01-01 00:00:00', '2024-01-01 00:00:00');

CREATE TABLE plans (PlanID INTEGER PRIMARY KEY, ResourceID INTEGER, Title TEXT, Overview TEXT, Ordered INTEGER, TotalSessions INTEGER, LanguageID INTEGER, Tags TEXT, DateAdded TEXT, DateUpdated TEXT);
INSERT INTO plans VALUES (1, 0, 'First Steps', 'Three sessions to begin reading the Bible.', 1, 3, 200, '', '2024-01-01 00:00:00', '2024-01-01 00:00:00');

CREATE TABLE plan_sessions (PlanSessionsID INTEGER PRIMARY KEY, PlanID INTEGER, SessionNumber INTEGER, Ordered INTEGER, ResourceID INTEGER, Part TEXT, Title TEXT, Note TEXT);
INSERT INTO plan_sessions VALUES (1, 1, 1, 1, 9, '01001001', 'In the Beginning', 'Read Genesis 1 and write down {{one thing you noticed}}.');
INSERT INTO plan_sessions VALUES (2, 1, 2, 1, 5, '', 'The Shepherd', 'Listen to Psalm 23.');
INSERT INTO plan_sessions VALUES (3, 1, 3, 1, 9, '43003016', 'God''s Love', 'Read John 3:16-17.');

CREATE TABLE news (NewsID INTEGER PRIMARY KEY, Title TEXT, Content TEXT, ImageBLOB BLOB, ImageBLOBType TEXT, AvailableFrom TEXT, AvailableTo TEXT, LanguageID INTEGER, NewsType TEXT, Tags TEXT, DateAdded TEXT, DateUpdated TEXT);
INSERT INTO news VALUES (2, 'New studies', 'The Parables are in the library now.', X'', '', '2025-03-01 00:00:00', '1800-01-01 00:00:00', 200, 'news', '', '2025-03-01 00:00:00', '2025-03-01 00:00:00');

-- Versions a device downloads apart (bb_verses, dictionary, commentary requests)
CREATE TABLE bible_versions (BibleVersionID TEXT PRIMARY KEY, Version TEXT, LanguageID INTEGER, TotalVerses INTEGER, Introduction TEXT, HasAudio INTEGER, MustDownload INTEGER, PublicDomain INTEGER, CopyrightHolder TEXT, PublisherID INTEGER, DateAdded TEXT, DateUpdated TEXT);
INSERT INTO bible_versions VALUES ('asv', 'American Standard Version', 200, 3, '', 0, -1, -1, '', 0, '2025-03-01 00:00:00', '2025-03-01 00:00:00');
CREATE TABLE bible_verses (VerseID TEXT, BibleVersionID TEXT, Heading TEXT, NewParagraph INTEGER, VerseText TEXT, PRIMARY KEY (BibleVersionID, VerseID));
INSERT INTO bible_verses VALUES ('01001001', 'asv', 'The Creation', -1, 'In the beginning God created the heavens and the earth.');
INSERT INTO bible_verses VALUES ('01001002', 'asv', '', 0, 'And the earth was waste and void; and darkness was upon the face of the deep: and the Spirit of God moved upon the face of the waters.');
INSERT INTO bible_verses VALUES ('01001003', 'asv', '', 0, 'And God said, Let there be light: and there was light.');

CREATE TABLE dictionary_versions (DictionaryVersionID INTEGER PRIMARY KEY, Version TEXT, LanguageID INTEGER, TotalDefinitions INTEGER, MustDownload INTEGER, CopyrightHolder TEXT, PublisherID INTEGER, DateAdded TEXT, DateUpdated TEXT);
INSERT INTO dictionary_versions VALUES (2, 'Bible Names', 200, 2, -1, '', 0, '2025-03-01 00:00:00', '2025-03-01 00:00:00');
CREATE TABLE dictionary (DictionaryID INTEGER PRIMARY KEY, Topic TEXT, Definition TEXT, LanguageID INTEGER, DictionaryVersionID INTEGER, DateAdded TEXT, DateUpdated TEXT);
INSERT INTO dictionary VALUES (101, 'Abraham', 'Father of a multitude.', 200, 2, '2025-03-01 00:00:00', '2025-03-01 00:00:00');
INSERT INTO dictionary VALUES (102, 'Bethlehem', 'House of bread.', 200, 2, '2025-03-01 00:00:00', '2025-03-01 00:00:00');

CREATE TABLE commentary_versions (CommentaryVersionID INTEGER PRIMARY KEY, Version TEXT, LanguageID INTEGER, TotalDefinitions INTEGER, MustDownload INTEGER, CopyrightHolder TEXT, PublisherID INTEGER, DateAdded TEXT, DateUpdated TEXT);
INSERT INTO commentary_versions VALUES (2, 'Reading Notes', 200, 1, -1, '', 0, '2025-03-01 00:00:00', '2025-03-01 00:00:00');
CREATE TABLE commentary (CommentaryID INTEGER PRIMARY KEY, CommentaryText TEXT, StartVerseID TEXT, EndVerseID TEXT, CommentaryVersionID INTEGER, DateAdded TEXT, DateUpdated TEXT);
INSERT INTO commentary VALUES (101, 'God speaks, and what he says comes to be.', '01001003', '01001003', 2, '2025-03-01 00:00:00', '2025-03-01 00:00:00');

-- User tables the app always asks for; their rows are served to the user they belong to (UserID)
CREATE TABLE users (UserID INTEGER PRIMARY KEY, LID INTEGER, Serial TEXT, FirstName TEXT, LastName TEXT, GroupsUsers TEXT, DateUpdated TEXT);
CREATE TABLE user_support (ThreadEntryID INTEGER PRIMARY KEY, UserID INTEGER, TicketID INTEGER, TicketNumber INTEGER, TicketSubject TEXT, TopicName TEXT, Body TEXT, Poster TEXT, Diagnostics TEXT, DateUpdated TEXT);

CREATE TABLE patches (PatchID INTEGER PRIMARY KEY, Statement TEXT, DateAdded TEXT);
INSERT INTO patches VALUES (1, 'UPDATE config_app SET ItemValue = ''2025-03-01 00:00:00'' WHERE Item = ''VersionDate''', '2025-03-01 00:00:00');

CREATE TABLE uploads (UploadID INTEGER PRIMARY KEY, UserID INTEGER, Serial TEXT, FileName TEXT, Data TEXT, DateAdded TEXT);
