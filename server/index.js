'use strict';
// Parse Server 9 on PostgreSQL for the app, files on local disk. Run: node index.js (server/start.sh does)
process.chdir(__dirname); // FSFilesAdapter stores under <cwd>/files/<filesSubDirectory>
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const PORT = Number(process.env.PORT || 1337);
const HOST = process.env.HOST || '127.0.0.1';

const server = new ParseServer({
  appId: 'citybuuAppId',
  clientKey: 'citybuuClientKey',
  masterKey: 'citybuuMasterKey',
  databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/parse',
  serverURL: `http://127.0.0.1:${PORT}/parse`,                      // used by server-side calls
  publicServerURL: process.env.PUBLIC_SERVER_URL || `http://127.0.0.1:${PORT}/parse`, // used in file URLs
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'parse' }), // -> ./files/parse/
  allowClientClassCreation: true,  // default false since 6.x
  enforcePrivateUsers: false,      // default true: new users get no public read ACL
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
  logLevel: process.env.LOG_LEVEL || 'info',
});

(async () => {
  await server.start();             // connects to Postgres, creates _SCHEMA etc.; rejects on DB error
  const app = express();
  app.use('/parse', server.app);
  app.listen(PORT, HOST, () => console.log(`parse-server listening on http://${HOST}:${PORT}/parse`));
})().catch((err) => { console.error('startup failed:', err); process.exit(1); });
