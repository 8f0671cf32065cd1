#!/usr/bin/perl
# edcs.pl <dir>: edits the config spec of the view that holds <dir> (cleartool edcs). Prints
# the tool's output only when it fails.
use strict;
my $ccHome = $ENV{ATRIAHOME} || '/usr/atria';
my $cleartool = -x "$ccHome/bin/cleartool" ? "$ccHome/bin/cleartool" : 'cleartool';
chdir $ARGV[0] or do { print "Cannot change to $ARGV[0]: $!\n"; exit 1; };
my @lines = `"$cleartool" edcs 2>&1`;
print @lines if $? != 0;
